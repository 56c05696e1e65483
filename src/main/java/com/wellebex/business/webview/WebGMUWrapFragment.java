/*
 * Light web fragment whose link clicks are not loaded in place. Each clicked URL is forwarded to
 * the central control handler as an icon click with a fixed news label and the current foreground
 * activity.
 */
package com.wellebex.business.webview;

import android.webkit.WebView;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.common.manager.HsActivityManager;

public class WebGMUWrapFragment extends LightWebWrapFragment {

    @Override
    protected LightWebViewClientOperation createWebViewClientOperation() {
        return new LightWebViewClientOperation(){
            @Override
            public void overrideUrlLoading(WebView webView, String url) throws Exception {
                throw new Exception();
            }
        };
    }

    @Override
    protected LightWebViewClientIntercept createClientIntercept() {
        return new LightWebViewClientIntercept() {
            @Override
            public void intercept(WebView view, String url) {
                // 交由中控统一处理该地址
                CenterControlData centerControlData = new CenterControlData();
                // The clicked URL becomes the event string the central control dispatches on.
                centerControlData.setEvt(url);
                centerControlData.setText("资讯");
                CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
            }
        };
    }
}
