/*
 * Wraps a WebView and an error overlay in a vertical layout, and keeps regex URL rules with a
 * cache of allowed URLs. loadUrl is the single switch between the two views: the error tag shows
 * the overlay and loads the bundled error page, while any other URL hides the overlay and records
 * currentUrl. reload and retryLoad use currentUrl to return to the last real page.
 * WinnerWebViewClient calls loadUrl with the error tag on load errors. After destroyWebView the
 * inner view is null, so the delegating methods must not be called.
 */
package com.wellebex.business.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.business.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WinnerWebView extends LinearLayout {
    /**
     * Passing exactly this string to loadUrl selects the error page instead of a real URL.
     */
    public static final String ERROR_PAGE_TAG = "winner_web_error";

    public static final String ERROR_PAGE_URL = "file:///android_asset/web_error/404x.html";
    private Context context;
    private WebView webView;
    private FrameLayout errorView;
    private String currentUrl;
    private WinnerWebViewClient webViewClient;
    private WinnerChromeClient chromeClient;

    /**
     * Filled by addUrlPattern and tried in insertion order; the first pattern that matches decides
     * the result.
     */
    private ArrayList<Pattern> urlPatterns = new ArrayList<Pattern>();
    /**
     * Stores only URLs that matched, so a disallowed URL is checked against every pattern each
     * time; entries are never removed.
     */
    private HashMap<String, Boolean> matchCache = new HashMap<String, Boolean>();

    private CallBack callBack;

    public interface CallBack {
        public void onHeightChanged(int height);
    }

    public WinnerWebView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WinnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WinnerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Shared by all three constructors; the reload button in the inflated layout calls reload,
     * which returns to currentUrl.
     */
    private void initView() {
        ViewGroup.LayoutParams lparams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lparams);
        this.setOrientation(LinearLayout.VERTICAL);

        View v = LayoutInflater.from(this.context).inflate(R.layout.winner_webview_layout, null);
        this.addView(v);

        webView = (WebView) v.findViewById(R.id.winner_webview);
        errorView = (FrameLayout) v.findViewById(R.id.FL_network_error);

        v.findViewById(R.id.BT_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // The client gets this view so it can switch to the error page; a later setWebViewClient
        // call replaces it and drops that behaviour.
        webViewClient = new WinnerWebViewClient(context, this);
        chromeClient = new WinnerChromeClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings ws = webView.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        // 禁用密码功能
        ws.setSavePassword(false);
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /**
     * 是否需要新开页面打开 URL
     */
    public void setIsOpenNewPage(boolean isOpen) {
        // setWebViewTag writes the same view tag, so whichever of the two is called last wins.
        if (true == isOpen) {
            webView.setTag("isOpenNewPage");
        } else {
            webView.setTag(null);
        }
    }

    /**
     * 控件标记
     */
    public void setWebViewTag(Object tag) {
        webView.setTag(tag);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object obj, String name) {
        webView.addJavascriptInterface(obj, name);
    }

    // 暴露给脚本，用于得到WebView高度，然后撑开WebView
    public class HtmlObject {
        @JavascriptInterface
        public void returnHeight(String height) {
            // Runs on a WebView background thread, so the callback is not on the main thread.
            // Input that does not parse, such as "12.5" or an empty string, is dropped silently.
            try {
                int height_dp = Integer.parseInt(height);
                if (null != callBack) {
                    callBack.onHeightChanged(height_dp);
                }
            } catch (Exception e) {
            }
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return "egos";
        }
    }

    public void loadUrl(String url) {
        // A null URL is ignored, leaving both the page and currentUrl unchanged.
        if (url == null) return;

        if (url.equals(ERROR_PAGE_TAG)) {
            // currentUrl is left as it was, so reload and retryLoad go back to the page that
            // failed, not to the error page.
            webView.loadUrl(ERROR_PAGE_URL);

            this.errorView.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);

            return;
        }

        if (this.errorView.getVisibility() == View.VISIBLE) {
            this.errorView.setVisibility(View.GONE);
        }

        if (this.webView.getVisibility() == View.GONE) {
            this.webView.setVisibility(View.VISIBLE);
        }

        this.currentUrl = url;

        webView.loadUrl(currentUrl);
    }

    public void reload() {
        // Posted to the view's queue, so a click handler returns before the load starts; if
        // currentUrl is still null, loadUrl ignores it and nothing loads.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(currentUrl);
            }
        });
    }

    private void addServerPattern() {
        Pattern pt = Pattern.compile("^https?://203.0.113.10:9325");
        urlPatterns.add(pt);
    }

    /**
     * 添加一个地址规则
     *
     * @param host  地址
     * @param fuzzy true 此域名及其所有子域名都运行访问, false 只允许此域名访问 <br>
     *              例如 baidu.com，
     *              <li> true会匹配 a.baidu.com, a.b.baidu.com, www.baidu.com,
     *              zhidao.baidu.com 等域名，所以慎用，
     *              <li> false只会匹配 baidu.com
     */
    public void addUrlPattern(String host, boolean fuzzy) {
        try {
            Pattern pt;

            // Exactly "*" allows every URL, whatever fuzzy is.
            if (host.compareTo("*") == 0) {
                pt = Pattern.compile(".*");
                urlPatterns.add(pt);
            } else if (fuzzy) {
                // fuzzy 规则
                if (host.startsWith("http")) {
                    pt = Pattern.compile("^https?://([\\w-]+\\.)*" + Pattern.quote(host.replaceFirst("^https?://", "")) + hostBoundary(host));
                } else {
                    pt = Pattern.compile("^https?://([\\w-]+\\.)*" + Pattern.quote(host) + hostBoundary(host));
                }

                urlPatterns.add(pt);
            } else {
                // exact 规则
                if (host.startsWith("http")) {
                    pt = Pattern.compile("^https?://" + Pattern.quote(host.replaceFirst("^https?://", "")) + hostBoundary(host));
                } else {
                    pt = Pattern.compile("^https?://" + Pattern.quote(host) + hostBoundary(host));
                }

                urlPatterns.add(pt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A host ending in "/" needs no lookahead. Otherwise the host must be followed by a port,
     * path, query, fragment or end of string.
     */
    private static String hostBoundary(String host) {
        return host.endsWith("/") ? "" : "(?=[:/?#]|$)";
    }

    /**
     * 是否允许这个 url 请求
     */
    public boolean isUrlAllowed(String url) {
        // 查找缓存
        if (matchCache.get(url) != null) {
            // A cached hit means this URL matched a pattern before.
            return true;
        }

        // 正则匹配
        for (Pattern p : urlPatterns) {
            Matcher m = p.matcher(url);
            // find combined with the leading ^ only matches from the start of the URL; ".*"
            // matches any URL, including an empty one.
            if (m.find()) {
                matchCache.put(url, true);
                return true;
            }
        }

        return false;
    }

    public void setViewTag(int tag, Object value) {
        this.webView.setTag(tag, value);
    }

    public void retryLoad() {
        // Nothing has loaded yet, so there is nothing to retry.
        if (webView == null || webView.getUrl() == null)
            return;

        // From the error page it goes through loadUrl, which also hides the overlay; any other
        // page is reloaded in place.
        if (webView.getUrl().equals(ERROR_PAGE_URL)) {
            loadUrl(currentUrl);
        } else {
            webView.reload();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    /** 历史页面返回 */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * 释放内存，程序退出时调用
     */
    public void destroyWebView() {
        // pauseTimers pauses timers for every WebView in the process, not only this one.
        if (null != webView) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
    }

    /** 加载Html数据 */
    public void loadHtmlData(String data) {
        // A null base URL loads the HTML as data; currentUrl and the error overlay are left
        // untouched.
        webView.loadDataWithBaseURL(null, data, "text/html",
                "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
    }

}
