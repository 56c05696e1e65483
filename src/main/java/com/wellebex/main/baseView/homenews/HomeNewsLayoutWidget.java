/*
 * Shows the home news block as a WebView loaded from a configured URL, with a title from config
 * and three "more" controls that all open the same news list page. getView inflates and attaches
 * the layout, registers two JavaScript bridges and loads the URL. The page then calls back into
 * jsFunction to open items or documents and to report its content height, which resizes the
 * WebView and its enclosing layout. onCreate only reads display metrics. The item and document
 * callbacks act on the activity manager's current activity, while resize uses this widget's own
 * activity and handler.
 */
package com.wellebex.main.baseView.homenews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.pdf.NewPDFViewActivity;
import com.wellebex.business.webview.FileDisplayActivity;
import com.wellebex.business.webview.WinnerWebView;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

/**
 * 首页新闻 主推窗口
 *
 */
public class HomeNewsLayoutWidget extends DataInterface implements View.OnClickListener {

    private LinearLayout newsLayout;
    private WinnerWebView webContainer;
    /**
     * Read once, when the widget is constructed, and appended as openid to the news URL.
     */
    private String imei = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();

    public HomeNewsLayoutWidget(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void onCreate() {
        resetLayout();
    }

    private void resetLayout() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // getSystemService can return null, so the metrics are filled only when a window manager
        // exists.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void getView(ViewGroup container) {

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, nothing is added to the container and the fields stay null.
        if (mInflater == null) {
            return;
        }
        // Inflated with attachToRoot false and then added explicitly, so inflatelayout is the
        // inflated root itself and the lookups below search only that subtree.
        ViewGroup inflatelayout = (ViewGroup) mInflater.inflate(R.layout.home_newzixunlayout_yh, container, false);
        container.addView(inflatelayout);
        webContainer = (WinnerWebView) inflatelayout.findViewById(R.id.home_newstockweb);
        newsLayout = (LinearLayout) inflatelayout.findViewById(R.id.new_linlayout);
        ImageView moreIcon = (ImageView) inflatelayout.findViewById(R.id.morenews);
        TextView textView = (TextView) inflatelayout.findViewById(R.id.morenews_text);

        String homeBannerTitle = HsConfiguration.getInstance().getParamConfig().getConfig("home_banner_info_title");// 覆盖banner标题
        ((TextView) inflatelayout.findViewById(R.id.home_textonclick)).setText(homeBannerTitle);

        // Two separate bridge instances are registered under two names, matching the names used by
        // HomeNewsFragment, so the same page script works in either host.
        webContainer.addJavascriptInterface(new jsFunction(), "WebViewJavascriptBridge");
        webContainer.addJavascriptInterface(new jsFunction(), "AppGetHeight");

        // All three controls share this object's onClick, which does not check which view was
        // tapped.
        moreIcon.setOnClickListener(this);
        textView.setOnClickListener(this);
        (inflatelayout.findViewById(R.id.iv_more)).setOnClickListener(this);
        // 咨询，公告等URL
        String serverUrl = HsConfiguration.getInstance().getParamConfig().getConfig("home_information_url");// 取公告前，先取出url
        // The query fields are joined with "&", so the configured URL must already contain a "?".
        // For example, "…/list?a=1" becomes "…/list?a=1&user_impType=android&openid=<device
        // id>&pageSize=3". If the config value is missing, the string "null" is concatenated
        // instead.
        String infoUrl = serverUrl + "&user_impType=android" + "&openid=" + imei + "&pageSize=3";
        webContainer.loadUrl(infoUrl);
    }

    /**
     * Overriden method is invoked on widget click
     */
    @Override
    public void onClick(View v) {
        // Every tap opens page "1-18", with the same id repeated under jumpId and a fixed title.
        Bundle bundle = new Bundle();
        bundle.putString("jumpId", "1-18");
        bundle.putString("title_name", "期货资讯");

        UiManager.getInstance().openPage("1-18", bundle);
    }

    /**
     * Overriden method is invoked on receiving data
     */
    @Override
    public void receiveData(INetworkEvent event) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Plain bridge object. Every method except resize looks up the current activity at call time
     * instead of using the widget's activity.
     */
    public class jsFunction {

        @JavascriptInterface
        public void viewvisible(String url) {
            Intent i = new Intent();
            i.putExtra("title", "期货资讯");
            i.putExtra("URL", url);
            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(),
                "1-18-1-1", i);
        }

        @JavascriptInterface
        public void ShowPdf(String link) {
            // This version has only two routes: NewPDFViewActivity when the link contains "pdf" in
            // any case, and FileDisplayActivity otherwise, always with the fixed title. There is
            // no web-page route for htm or html names here. A null link throws at toLowerCase.
            if (link.toLowerCase().contains("pdf")) {
                Intent intent = new Intent(HsActivityManager.getInstance().getCurrentActivity(), NewPDFViewActivity.class);
                intent.putExtra("name", "期货资讯");
                intent.putExtra("link", link);
                HsActivityManager.getInstance().getCurrentActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(HsActivityManager.getInstance().getCurrentActivity(), FileDisplayActivity.class);
                intent.putExtra("name", "期货资讯");
                intent.putExtra("link", link);
                HsActivityManager.getInstance().getCurrentActivity().startActivity(intent);
            }
        }

        @JavascriptInterface
        public void ShowPdf(String link, String name) {
            if (link.toLowerCase().contains("pdf")) {
                Intent intent = new Intent(HsActivityManager.getInstance().getCurrentActivity(), NewPDFViewActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                HsActivityManager.getInstance().getCurrentActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(HsActivityManager.getInstance().getCurrentActivity(), FileDisplayActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                HsActivityManager.getInstance().getCurrentActivity().startActivity(intent);
            }
        }

        @JavascriptInterface
        public void resize(final float height) {
            // Uses the same sizing as HomeNewsFragment.resize: height 0 becomes 480, and for
            // example height 200 at density 2 gives a 400 px WebView and a (200+50)*2+8 = 508 px
            // news layout. There are no null checks, so webContainer and newsLayout must already
            // be set by getView.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    float newHeight = height;
                    if (height == 0) {
                        newHeight = 480f;
                    }
                    webContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        activity.getResources().getDisplayMetrics().widthPixels,
                        (int) (newHeight * activity.getResources().getDisplayMetrics().density)
                    ));
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                        activity.getResources().getDisplayMetrics().widthPixels,
                        (int) ((newHeight + 50) * activity.getResources().getDisplayMetrics().density+8)
                    );
                    ((LinearLayout.LayoutParams) lp).topMargin = Tool.dpToPx(5);
                    newsLayout.setLayoutParams(lp);
                    mHandler.sendEmptyMessage(0);
                }
            }, 100);
        }
    }
}
