/*
 * Shows a single full-screen WebView that loads the future_calendar_url from param config. Links
 * keep opening inside the same WebView, and the back key steps through the WebView's history
 * before the activity's default back handling.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;

public class MonneyCalendarActivity extends AbstractBaseActivity {

    WebView webView;

    /**
     * The URL is read when the activity object is constructed, before onWellebexInitPage runs.
     */
    String calendarUrl = HsConfiguration.getInstance().getParamConfig().getConfig("future_calendar_url");

    @Override
    protected void onWellebexInitPage() {
        // Lets content draw under the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        webView = (WebView) findViewById(R.id.monneycalendar);

        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        //使网页用WebView打开
        webView.setWebViewClient(new WebViewClient());
        // 移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //启用支持JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Built-in zoom is on while the on-screen controls stay hidden, leaving pinch zoom only.
        webSettings.setDisplayZoomControls(false);

        webSettings.setSavePassword(false);

        webSettings.setBuiltInZoomControls(true);  //启用内置缩放

        webSettings.setUseWideViewPort(true);  //支持viewport

        webSettings.setDomStorageEnabled(true);  //开启DOM缓存

        webSettings.setLoadWithOverviewMode(true);   // 以概览模式加载页面

        //加载需要显示的网页
        webView.loadUrl(calendarUrl);
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same WebView, and returning true tells the WebView
                // the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    // 监听物理返回键，在不退出本页面的前提下返回上一层页面而不是返回主界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the WebView has no history left, the default back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        // Inflates into getMainLayout() rather than the mainLayout parameter.
        View.inflate(context, R.layout.monneycalendar, getMainLayout());
    }


}
