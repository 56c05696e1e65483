/*
 * WebViewClient for WinnerWebView. A load error reported through the older onReceivedError
 * callback switches the parent to its error page, and an SSL error cancels the load. The other
 * overrides keep the default behaviour.
 */
package com.wellebex.business.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WinnerWebViewClient extends WebViewClient {

    private Context context;
    private WinnerWebView parentView;

    public WinnerWebViewClient(Context context, WinnerWebView parent) {
        this.context = context;
        parentView = parent;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Passes the tag, not a URL, so the parent shows its overlay and keeps the failed URL for
        // a later retry.
        parentView.loadUrl(WinnerWebView.ERROR_PAGE_TAG);
    }

    /**
     * 接收到SSL错误时取消加载
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is passed on to the default handling as an empty string.
        if (url == null) return super.shouldOverrideUrlLoading(view, "");
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
