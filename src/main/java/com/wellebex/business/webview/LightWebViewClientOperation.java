package com.wellebex.business.webview;

import android.webkit.WebView;

/**
 * Takes over a link the page follows in a LightWebWrapFragment. Returning means the link was
 * handled; throwing leaves it to the container's default handling.
 */
public interface LightWebViewClientOperation {
    void overrideUrlLoading(WebView webView, String url) throws Exception;
}
