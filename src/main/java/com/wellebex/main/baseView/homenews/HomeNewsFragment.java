/*
 * Hosts a web page for the home news section and exposes callbacks that the page's JavaScript can
 * call to open links or documents and to resize the host area. HomeNewsLayoutWidget2 creates this
 * fragment and passes itself in through setWidget. The resize callback then writes layout params
 * into that widget's public container views and signals its handler. Until setWidget is called,
 * resize calls are ignored. The other callbacks forward to other screens from either the current
 * activity or the fragment's activity.
 */
package com.wellebex.main.baseView.homenews;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.webview.FileDisplayActivity;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.webgmu.WebGMUFragment;

import java.lang.reflect.Method;

public class HomeNewsFragment extends WebGMUFragment {

    HomeNewsLayoutWidget2 widget;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateContentView(inflater, container, savedInstanceState);

        // The same bridge class is registered under two JavaScript global names, as two separate
        // instances, so the page can call the methods through either name.
        getWebView().addJavascriptInterface(new jsFunction(), "WebViewJavascriptBridge");
        getWebView().addJavascriptInterface(new jsFunction(), "AppGetHeight");

        // Turns off universal access from file URLs through reflection. If the lookup or the
        // invocation throws, the exception is logged and the content view is still returned.
        try {
            Method m = getWebView().getSettings().getClass().getMethod(
                "setAllowUniversalAccessFromFileURLs", boolean.class);
            if (m != null) {
                m.invoke(getWebView().getSettings(), false);
            }
        } catch (Exception e) {
            HsLog.error(e);
        }
        return contentView;
    }

    public void setWidget(HomeNewsLayoutWidget2 widget) {
        this.widget = widget;
    }

    /**
     * An inner class, not static, so its methods read the enclosing fragment's widget field and
     * getActivity.
     */
    class jsFunction {

        @JavascriptInterface
        public void viewvisible(String url) {
            Intent i = new Intent();
            i.putExtra("title", "期货资讯");
            i.putExtra("URL", url);
            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(),
                "1-18-1-1", i);
        }

        @JavascriptInterface
        public void resize(final float height) {
            if (widget == null) {
                return;
            }
            widget.mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The check is repeated inside the runnable because the fragment can detach
                    // during the delay, and getActivity then returns null.
                    if (widget == null || getActivity() == null) {
                        return;
                    }
                    float newHeight = height;
                    if (height == 0) {
                        newHeight = 480f;
                    }
                    widget.fragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        getActivity().getResources().getDisplayMetrics().widthPixels,
                        (int) (newHeight * getActivity().getResources().getDisplayMetrics().density)
                    ));
                    ViewGroup.LayoutParams	lp = new LinearLayout.LayoutParams(
                        getActivity().getResources().getDisplayMetrics().widthPixels,
                        (int) ((newHeight + 50) * getActivity().getResources().getDisplayMetrics().density+8)
                    );
                    ((LinearLayout.LayoutParams) lp).topMargin = Tool.dpToPx(5);
                    widget.newsLayout.setLayoutParams(lp);
                    // After both sizes are set, the widget's handler receives message 0.
                    widget.mHandler.sendEmptyMessage(0);
                }
            }, 100);
        }

        @JavascriptInterface
        public void ShowPdf(String link) {
            // The one-argument form uses the fixed default title and otherwise follows the
            // two-argument routing.
            ShowPdf(link, "期货资讯");
        }

        @JavascriptInterface
        public void ShowPdf(String link, String name) {
            if (link.toLowerCase().contains("pdf")) {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                ForwardUtils.forward(getActivity(), "1-80-2", intent);
            } else if (name != null && (name.endsWith("htm") || name.endsWith("html"))) {
                Intent intent = new Intent();
                intent.putExtra("key_url", link);
                intent.putExtra("activity_title_key", name);
                ForwardUtils.forward(getActivity(), CenterControlUtils.resolveTargetPage(intent), intent);
            } else {
                Intent intent = new Intent(getActivity(), FileDisplayActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("link", link);
                getActivity().startActivity(intent);
            }
        }
    }
}
