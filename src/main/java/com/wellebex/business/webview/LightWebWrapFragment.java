package com.wellebex.business.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.webgmu.WebGMUFragment;

/**
 * Web page fragment whose link handling subclasses supply: the operation gets every link first;
 * a link it leaves (by throwing) that is no web address goes to the intercept, or, for gmu://
 * links without one, opens that GMU. Web addresses then load in the page.
 */
public class LightWebWrapFragment extends WebGMUFragment {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        mWebView.setWebViewClient(new WrapClient(createWebViewClientOperation(), createClientIntercept()));
        return view;
    }

    /** The first handler of the page's links; null leaves them all to the default handling. */
    protected LightWebViewClientOperation createWebViewClientOperation() {
        return null;
    }

    /** The handler of links that are no web address; null for none. */
    protected LightWebViewClientIntercept createClientIntercept() {
        return null;
    }

    private class WrapClient extends WebViewClient {
        private final LightWebViewClientOperation operation;
        private final LightWebViewClientIntercept intercept;

        WrapClient(LightWebViewClientOperation operation, LightWebViewClientIntercept intercept) {
            this.operation = operation;
            this.intercept = intercept;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            if (operation != null) {
                try {
                    operation.overrideUrlLoading(view, url);
                    return true;
                } catch (Exception ignored) {
                    // left to the default handling below
                }
            }
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
                    || lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
                return false;
            }
            if (intercept != null) {
                intercept.intercept(view, url);
                return true;
            }
            if (lower.startsWith("gmu://") && getActivity() != null) {
                GmuManager.getInstance().openGmu(getActivity(), url, null, null);
                return true;
            }
            return false;
        }
    }
}
