package com.wellebex.business.webview;

import android.webkit.WebView;

/**
 * Receives the links of a LightWebWrapFragment that are no web address (gmu://, native://,
 * page://, tel: ...) instead of the WebView.
 */
public interface LightWebViewClientIntercept {
    void intercept(WebView view, String url);
}
