// Stand-in for the hybrid framework's web GMU fragment (com.wellebex.webgmu, not available): a
// page fragment holding a WebView that loads the page's startPage. An address without a scheme
// (e.g. "info.vhost.light.com/model/x.html") is served from an installed offline package when it
// holds the file, otherwise fetched over http.
package com.wellebex.webgmu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.update.GmuOfflinePackManager;

import java.util.List;

import org.json.JSONObject;

public class WebGMUFragment extends PageBaseFragment {

    protected WebView mWebView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new LightWebView(inflater.getContext());
        mWebView.setWebViewClient(new WebViewClient());
        // the page's id, which the JS API hands on with a page's requests (openDialog)
        mWebView.setTag(getPageId());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mWebView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null || mWebView == null || mWebView.restoreState(savedInstanceState) == null) {
            loadUrl(parseUrlfromGmu());
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /** The address to load for the page's startPage, or null when there is none. */
    public String parseUrlfromGmu() {
        JSONObject input = getInputParams();
        String startPage = input == null ? null : input.optString("startPage");
        if (TextUtils.isEmpty(startPage)) {
            return null;
        }
        if (startPage.contains("://") || startPage.startsWith("about:") || startPage.startsWith("javascript:")) {
            return startPage;
        }
        List<Object> match = GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(startPage);
        if (match != null && match.size() >= 2 && "useLocal".equals(String.valueOf(match.get(0)))) {
            String local = String.valueOf(match.get(1));
            int query = startPage.indexOf('?');
            return query >= 0 ? local + startPage.substring(query) : local;
        }
        return "http://" + startPage;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
