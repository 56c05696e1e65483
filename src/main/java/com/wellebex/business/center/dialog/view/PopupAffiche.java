package com.wellebex.business.center.dialog.view;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.center.dialog.base.CenterControlDialog;
import com.wellebex.business.center.dialog.base.CenterControlDialogCallback;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.json.JSONUtils;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PopupAffiche extends CenterControlDialog {

    /**
     * Starts as the bean's content and may be replaced by the fetched rich text before it is
     * shown.
     */
    private String content;
    private String contentType;

    private WebView contentWebView;
    private TextView contentTextView;

    public PopupAffiche(Context context, CenterControlPopupAboutModel.ActivityBean.ActivityListBean activityListBean, CenterControlDialogCallback callback) {
        super(context, activityListBean, callback);
    }

    @Override
    public void initViews() {

        setContentView(R.layout.center_control_popup_affiche);


        contentTextView = (TextView) findViewById(R.id.content_tv);
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        contentWebView = (WebView) findViewById(R.id.content_web_view);
        // Each link followed inside the page is loaded into this same WebView instead of leaving
        // the dialog.
        contentWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //使WebView加载URL
                return false;
            }
        });
        // These three named JavaScript interfaces are removed from the WebView before JavaScript
        // is enabled.
        contentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        contentWebView.removeJavascriptInterface("accessibility");
        contentWebView.removeJavascriptInterface("accessibilityTraversal");
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        contentWebView.getSettings().setSavePassword(false);//禁止密码存储

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both views stay hidden until showContent() makes one of them visible; a content type
        // other than "1", "2" or "3" leaves both hidden.
        contentTextView.setVisibility(View.GONE);
        contentWebView.setVisibility(View.GONE);

        loadContent();
    }

    private void showContent() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contentType.equals("1")) {
                    contentWebView.setVisibility(View.VISIBLE);
                    contentWebView.loadUrl(content);
                }else if (contentType.equals("2")) {
                    contentTextView.setVisibility(View.VISIBLE);
                    contentTextView.setText(content);
                }
                else if (contentType.equals("3")) {
                    contentWebView.setVisibility(View.VISIBLE);
                    // Type "3" content is an HTML string, loaded with a null encoding argument.
                    contentWebView.loadData(content, "text/html; charset=utf-8", null);
                }
            }
        });
    }

    private void loadContent() {
        contentType = bean.getContent_form().getContent_type();
        content = bean.getContent_form().getContent();
        if (content.startsWith("richtext://")) {
            String url = String.format("%s?content_id=%s&channel=%s", ServerAddr.RICH_TEXT_URL,
                    content.substring(11).replace("?", "&"), Tool.getChannelId());
            OkHttpUtils.get(url, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // When the request fails, the unexpanded content is shown as it is.
                    showContent();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    JSONObject obj = JSONUtils.parse(json);
                    // A body that does not parse shows the unexpanded content as is.
                    if (obj == null) {
                        showContent();
                        return;
                    }
                    if (contentType.equals("2")) {
                        content = JSONUtils.getString(obj, "content");
                    } else if (contentType.equals("3")) {
                        // Type "3" wraps the fetched fragment in html and body tags so loadData
                        // gets a whole page.
                        content = String.format("<html><body>%s</body></html>", JSONUtils.getString(obj, "content"));
                    }

                    showContent();
                }
            });
        } else {
            showContent();
        }
    }
}
