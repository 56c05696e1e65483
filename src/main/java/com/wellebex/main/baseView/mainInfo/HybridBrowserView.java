/*
 * Shows a configured web page in a WinnerWebView under a HybridBrowserTitle header, and lets the
 * page's JavaScript open native screens. The constructor stores the host context and then runs
 * initView, which builds the layout, sets the web settings, exposes the jsFunction bridge and
 * builds url for page "1-18". Nothing loads until onPageShow, which loads url at most once every
 * five minutes; because lastLoadTime starts at 0, the first show always loads.
 */
package com.wellebex.main.baseView.mainInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.webview.FileDisplayActivity;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

public class HybridBrowserView extends BaseView {

    private WinnerWebView webView;
    private Context hostContext;
    private String url;
    private long lastLoadTime = 0;


    public HybridBrowserView(Context context, String idIn, Bundle arguments) {
        super(context, idIn, arguments);
        hostContext = context;
        readScreenMetrics(context);
        // This call must come after the hostContext assignment, because initView builds the title
        // with hostContext.
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        rootView = (LinearLayout) inflater.inflate(R.layout.info_hybrid_main_activity, null);

        HybridBrowserTitle hybridBrowserTitle = new HybridBrowserTitle(hostContext);
        // Index 0 places the header above everything the layout already holds.
        rootView.addView(hybridBrowserTitle, 0);

        webView = (WinnerWebView) findView(R.id.gapview);
        WebSettings s = webView.getSettings();
        s.setDomStorageEnabled(true);
        s.setDisplayZoomControls(false);
        s.setJavaScriptEnabled(true);// 设置js可用
        s.setBuiltInZoomControls(true);// 设置缩放工具
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(false);
        s.setSaveFormData(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Page scripts see this object as WebViewJavascriptBridge. Only its @JavascriptInterface
        // methods can be called, and the WebView runs them on a background thread rather than the
        // UI thread.
        webView.addJavascriptInterface(new jsFunction(), "WebViewJavascriptBridge");
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs once, because the listener removes itself on the first layout pass. It then
                // sizes the inner web view and the error view to the wrapper's measured pixels so
                // both fill it. isAlive is checked because removing a listener from a dead
                // observer throws IllegalStateException.
                if (webView != null && webView.getViewTreeObserver().isAlive()) {
                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int widthPX = webView.getWidth();
                    int heightPX = webView.getHeight();
                    if (webView.getWebView() != null)
                        webView.getWebView().setLayoutParams(
                                new LinearLayout.LayoutParams(widthPX, heightPX));
                    if (webView.getErrorView() != null) {
                        webView.getErrorView().setLayoutParams(
                                new LinearLayout.LayoutParams(widthPX, heightPX));
                    }
                }
            }
        });
        // For "1-18", the configured value is followed by "&user_impType=android&openid=" and the
        // device id, so that "&" joins onto whatever query string the configured value carries.
        if (pageName.equals("1-18")) {
            String openid = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
            url = HsConfiguration.getInstance().getParamConfig().getConfig("composite_information_url") +
                    "&user_impType=android&openid=" + openid;
        }
    }

    private void readScreenMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }

    /**
     * Each method builds an Intent and forwards it through hostContext, so a link in the page
     * opens a native screen.
     */
    class jsFunction {
        @JavascriptInterface
        public void viewvisible(String url) {
            viewgone(url, "期货资讯");
        }

        @JavascriptInterface
        public void viewgone(String url, String title) {

            Intent intent = new Intent();
            // When Tool.isEmpty reports the title empty, the same default title that viewvisible
            // passes is sent instead.
            if (Tool.isEmpty(title)) {
                intent.putExtra("title", "期货资讯");
            } else {
                intent.putExtra("title", title);
            }

            intent.putExtra("URL", url);
            ForwardUtils.forward(hostContext, "1-18-1-1", intent);
        }

        @JavascriptInterface
        public void ShowPdf(String filepath) {
            ShowPdf(filepath, "期货资讯");
        }

        @JavascriptInterface
        public void ShowPdf(String filepath, String name) {
            // Chooses the target by content. A filepath whose lowercase form contains "pdf"
            // anywhere goes to page "1-80-2", so "Docs/Report.PDF" and "/pdfs/a.doc" both match.
            // Otherwise a name ending in htm or html is resolved through CenterControlUtils, and
            // anything else opens FileDisplayActivity. filepath must be non-null, since
            // toLowerCase is called on it first.
            if (filepath.toLowerCase().contains("pdf")) {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("link", filepath);
                ForwardUtils.forward(hostContext, "1-80-2", intent);
            } else if (name != null && (name.endsWith("htm") || name.endsWith("html"))) {
                Intent intent = new Intent();
                intent.putExtra("key_url", filepath);
                intent.putExtra("activity_title_key", name);
                ForwardUtils.forward(hostContext,
                        CenterControlUtils.resolveTargetPage(intent), intent);
            } else {
                Intent intent = new Intent(hostContext, FileDisplayActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", filepath);
                hostContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // 5分钟重新加载
        if (System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000) {
            // Reached only after more than 5 * 60 * 1000 = 300000 ms. A show 301 s after the last
            // load reloads, one at 299 s does nothing, and the new stamp restarts the window.
            webView.loadUrl(url);
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void initData() {

    }
}
