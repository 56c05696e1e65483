package com.wellebex.business.webview;

import android.webkit.WebChromeClient;

/**
 * Chrome client of a WinnerWebView: the WebView's own dialogs, titles and progress.
 */
public class WinnerChromeClient extends WebChromeClient {
}
