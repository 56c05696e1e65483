/*
 * Shows one web page in a WebView with JavaScript and DOM storage turned on. The "url" extra is
 * loaded only when it is non-empty; otherwise the page stays blank.
 */
package com.wellebex.business.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;

/**
 * 网页：打开页面号时带上 url（地址）和 title_name（标题，没有时用页面表的标题），
 * 如 "1-65"（新闻直播、产品图片）、"2-57"（基金商城）
 */
public class WebPageActivity extends AbstractBaseActivity {

    private WebView webView;

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        View.inflate(context, R.layout.html_activity, getMainLayout());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onWellebexInitPage() {
        webView = (WebView) findViewById(R.id.help_contents);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage, which WebView leaves off by
        // default.
        settings.setDomStorageEnabled(true);
        // 页内链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
