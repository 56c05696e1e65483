/*
 * Embeds a web view in a notice dialog and loads the builder's content as a URL. bindBuilder
 * stores the URL. initViews creates the view, points it at the URL, or at about:blank when the
 * string does not parse, and adds it to the container. onStop clears and destroys the view and
 * drops the reference.
 */
package com.wellebex.business.open.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.wellebex.business.R;
import com.wellebex.gmubase.widget.LightWebView;

import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
class OpenWebDialog extends OpenNoticeDialog {
    protected OpenWebDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_open_web_layout;
    }

    @Override
    public void initViews() {
        @SuppressLint("WrongViewCast") LinearLayout contentLayout = findViewById(R.id.contentContainer);
        // With a missing URL or container no web view is created, so onStop finds null and skips
        // its cleanup.
        if (url == null || contentLayout == null) return;


        webView = new LightWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Keeps link navigation inside this view instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//强制当前webview处理所有的url
                return false;
            }
        });
        // For example "notaurl" has no protocol, so java.net.URL throws and the dialog shows
        // about:blank.
        if (isValidUrl(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("about:blank");
        }

        contentLayout.addView(webView);
    }

    private LightWebView webView;

    /**
     * The only check is that java.net.URL accepts the string, which needs a known protocol such as
     * http or https. The host is not checked and nothing is fetched.
     */
    private boolean isValidUrl(String url) {
        boolean ret = true;
        try {
            URL u = new URL(url);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    private String url;


    @Override
    void bindBuilder(OpenDialogBuilder builder) {
        super.bindBuilder(builder);
        url = builder.content;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears history and cache and blanks the page before destroy. Nulling the field
        // afterwards makes a second onStop skip this block.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            webView = null;

        }
    }
}
