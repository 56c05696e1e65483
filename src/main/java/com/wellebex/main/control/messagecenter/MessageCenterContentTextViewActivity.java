/*
 * Shows a single message-center item. It takes msg_id, link, digest and title from the launching
 * intent, or takes the id, title and link from a push notification's JSON extra when the
 * push-click flag is set. It then picks one display path: render the digest HTML in the WebView,
 * fetch rich-text content by an id cut from the link and render it through the Handler, or load an
 * http link directly with a JavaScript bridge named "action". The page's JavaScript calls into
 * jsFunction.forward, which either forwards to other pages or stores jump fields. For http links,
 * a share header item can start a social share of the link.
 */
package com.wellebex.main.control.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.model.QuestionModel;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.push.HsPushListenerProxy;
import com.wellebex.social.JTSocialShareProxy;
import com.wellebex.social.model.JTSocialShareImageBO;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MessageCenterContentTextViewActivity extends AbstractBaseActivity {
    private TextView contentTextView;
    private String msgId;
    private String link;
    private String contentId;
    private String digest;
    private String title;
    /**
     * Holds the WebView file-chooser callback that is still waiting. handleFileChooser completes
     * the previous one with null before replacing it.
     */
    private ValueCallback<Uri> fileCallback;
    private WebView webView;
    private String content;
    /**
     * jumpType, page, target and url are written by jsFunction.forward from the JSON the page
     * sends.
     */
    private String jumpType;
    private String page;
    private String target;
    private String url;

    @Override
    protected void onWellebexInitPage() {
        // 设置文字为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        contentTextView = findViewById(R.id.content_textview);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // 开启 localStorage
        webSettings.setDomStorageEnabled(true);
        // 设置不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            // 命中回访地址时交由原生处理并关闭页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty configured address must be skipped, because startsWith("") would match
                // every URL and close the page on any navigation.
                if (TextUtils.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("yalc_return_visit_address"))) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (url != null && url.startsWith(HsConfiguration.getInstance().getParamConfig().getConfig("yalc_return_visit_address"))) {
                    // A URL that begins with the configured return-visit address calls
                    // QuestionModel.loadFundAccount and closes the page. Returning true stops the
                    // WebView from loading that URL.
                    QuestionModel.loadFundAccount(MessageCenterContentTextViewActivity.this);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new MyWebChromeClient());
        // 从 Intent 获取所需要的数据
        Intent intent = getIntent();
        msgId = intent.getStringExtra("msg_id");
        link = intent.getStringExtra("link");
        digest = intent.getStringExtra("digest");
        title = intent.getStringExtra("title");

        // On a push click, the id, title and link from the "extra" JSON replace the intent values,
        // while digest keeps its intent value. The flag is cleared so later opens use the plain
        // intent extras.
        if (HsPushListenerProxy.getClickReceiver()) {
            Bundle bundle = getIntent().getExtras();
            String clickNotification = bundle.getString("extra");
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(clickNotification);
                if (jsonObject != null) {
                    msgId = jsonObject.getString("push_msg_id");
                    title = jsonObject.getString("title");
                    link = jsonObject.getString("link");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HsPushListenerProxy.setClickReceiver(false);
        }
        // link 地址为空且无富文本内容
        if (Tool.isEmpty(link) && Tool.isEmpty(digest)) {
            return;
        } else if (Tool.isEmpty(link) && !Tool.isEmpty(digest)) {
            // The text view is filled but then hidden, so only the WebView shows the digest.
            contentTextView.setText(Html.fromHtml(digest));
            contentTextView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String data = digest;
            String encoding = "utf-8";
            webView.loadDataWithBaseURL(null, data, "text/html", encoding, null);
        } else if (link.contains("richtext")) {
            // 获取content_id
            contentId = link.substring(link.lastIndexOf("/") + 1, link.length());
            contentTextView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Content is fetched only when a message id is present; otherwise the WebView stays
            // empty.
            if (msgId != null) {
                loadContent();
                contentTextView.setText(digest);
            }
        } else if (link.contains("http")) {
            contentTextView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // 注册 js 交互接口
            if (link != null) {
                // The interface is registered before loadUrl, so the page can call
                // window.action.forward(...) once it loads.
                webView.addJavascriptInterface(new jsFunction(), "action");
                webView.loadUrl(link);
            }
        }
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();
        // Reads the link from the intent again rather than from the field, so a link taken from
        // push JSON does not affect this check.
        String link = getIntent().getStringExtra("link");
        if (!Tool.isEmpty(link) && link.contains("http")) {// 仅 http 链接显示分享按钮
            if (HsConfiguration.getInstance().getParamConfig().getBoolean("isneed_infomation_share") && JTSocialShareProxy.isShareSupported()) {
                mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_share", null)});
            }
        }
    }


    /**
     * 服务器获取富文本的连接内容，UI动态显示
     */
    private void loadContent() {
        // The standard endpoint is used unless the config flag is on; in that case iHandleUrl
        // checks the same flag and switches to the getContentCenter URL. When the flag is off, the
        // empty alternative is ignored.
        String url = ServerAddr.SERVER_URL + "/info/content/get";
        String directDelivery = "";// tzyj_operation_managercenter_type_for20 开启时调用此接口
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")) {
            directDelivery = ServerAddr.SERVER_URL + "/ad/v/getContentCenter";
        }
        iHandleUrl(url, directDelivery);
    }

    private void iHandleUrl(String standardInterface, String diretUrl) {
        String requestUrl = standardInterface;
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")) {
            requestUrl = diretUrl;
        }
        final Map<String, String> params = new HashMap<>(30);
        params.put("content_id", contentId);
        params.put("channel", ControlToolUtils.getChannel());
        // The request sends content_id and channel. The response is passed on through the Handler,
        // which was created on the activity's thread, so the WebView is only touched there.
        OkHttpUtils.get(requestUrl, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A failed HTTP status sends nothing. If parsing fails, message 0 is still sent,
                // so the WebView loads whatever content held before, which is null on the first
                // load. The response is closed in both cases.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    HsLog.error(responseBody);
                    try {
                        JSONObject json = JSONObject.parseObject(responseBody);
                        content = json.getString("content").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
                response.close();
            }
        });
    }

    /**
     * Message codes: 0 renders the fetched content, 1 forwards to route "1-4", and 2 forwards to
     * "1-4" and then opens the "trade" page. Codes 1 and 2 come from the JavaScript bridge.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String data = content;
                    String encoding = "utf-8";
                    webView.loadDataWithBaseURL(null, data, "text/html", encoding, null);
                    break;
                case 1:
                    ForwardUtils.forward(MessageCenterContentTextViewActivity.this, "1-4");
                    break;
                case 2:
                    ForwardUtils.forward(MessageCenterContentTextViewActivity.this, "1-4");
                    UiManager.getInstance().openPage("trade", null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            handleFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            handleFileChooser(uploadFile);
        }

        public void openFileChooserWithTypes(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            handleFileChooser(uploadFile);
        }

        /**
         * Completing the earlier callback with null ends that pending chooser request before the
         * new callback is stored.
         */
        private void handleFileChooser(ValueCallback<Uri> uploadFile) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = uploadFile;
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup frame) {
        // The layout is inflated into getMainLayout() rather than into the frame passed in.
        View.inflate(context, R.layout.message_center_content_textview_activity, getMainLayout());
    }

    // 供 js 调用的交互接口
    public class jsFunction {
        @JavascriptInterface
        public void forward(String result) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(result);
                jumpType = jsonObject.getString("type").toString();
                switch (Integer.parseInt(jumpType)) {
                    case 1:
                        // 页面跳转
                        page = jsonObject.getString("page").toString();
                        switch (Integer.parseInt(page)) {
                            case 12:
                                // Posting to the Handler moves the forward off the WebView's
                                // JavaScript bridge thread and onto the Handler's thread.
                                handler.sendEmptyMessage(1);
                                break;
                            case 10:
                                // 交易页面
                                if (!HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
                                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-21-1");
                                    break;
                                }
                                handler.sendEmptyMessage(2);
                                break;
                            case 11:
                                ForwardUtils.forward(MessageCenterContentTextViewActivity.this, "1-50-3");
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // 链接跳转
                        url = jsonObject.getString("url").toString();
                        break;
                    case 3:
                        // 页面内部跳转
                        target = jsonObject.getString("target").toString();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a title taken from push JSON during init is shown.
        mHeaderView.setTitle(title);
    }

    @Override
    public void onHeaderClick(String action) {
        // Shares the link field, which may hold the link from push JSON.
        if ("head_share".equals(action)) {
            if (!TextUtils.isEmpty(link)) {
                share(link);
            }
        } else {
            super.onHeaderClick(action);
        }
    }

    private void share(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // An empty title or digest falls back to a fixed label, and the app icon is used as the
        // share image.
        JTSocialShareInfoBO shareInfo = new JTSocialShareInfoBO()
                .setTitle(TextUtils.isEmpty(title) ? "期货" : title)
                .setDesc(TextUtils.isEmpty(digest) ? "期货" : digest)
                .setUrl(url)
                .setImage(new JTSocialShareImageBO(R.drawable.app_icon));

        SocialShareService.ISocialShareCallBack shareCallBack = new SocialShareService.ISocialShareCallBack() {
            @Override
            public void onSuccess(String shareType, String shareTypeName) {
                // A toast appears only when the share SDK reports a channel name.
                if (shareTypeName != null) {
                    Tool.showToast(String.format("%s分享成功了", shareTypeName));
                }
            }

            @Override
            public void onFail(String shareType, String shareTypeName, Throwable throwable) {
                if (shareTypeName != null) {
                    Tool.showToast(String.format("%s分享失败了", shareTypeName));
                }
            }
        };
        JTSocialShareProxy.startShare(this, shareInfo, shareCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share SDK so a share flow that opened another activity
        // can finish and call the callback.
        JTSocialShareProxy.onActivityResult(this, requestCode, resultCode, data);
    }
}
