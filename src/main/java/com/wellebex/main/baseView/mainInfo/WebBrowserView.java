/*
 * Shows the same header as HybridBrowserView but hands the page to a HomeNewsFragment, which
 * LightCore places into the layout's container frame. initView builds url for page "1-18", shows
 * the fragment and stamps lastLoadTime. Unlike in HybridBrowserView, the first onPageShow
 * therefore does not reload, and later shows reload through the fragment at most every ten
 * minutes.
 */
package com.wellebex.main.baseView.mainInfo;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.lightcore.LightCore;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.homenews.HomeNewsFragment;
import com.wellebex.webgmu.WebGMUFragment;

public class WebBrowserView extends BaseView {
    private Context hostContext;
    private String url;
    private long lastLoadTime = 0;
    /**
     * Kept so that onPageShow can reload the same fragment that initView showed.
     */
    private WebGMUFragment gmuFragment;

    public WebBrowserView(Context context, String idIn, Bundle arguments) {
        super(context, idIn, arguments);
        hostContext = context;
        readScreenMetrics(context);
        initView();
    }

    @Override
    protected void initView() {
        rootView = (LinearLayout) inflater.inflate(R.layout.hslight_info_web_fragment, null);
        FrameLayout containerView = (FrameLayout) rootView.findViewById(R.id.container);

        HybridBrowserTitle hybridBrowserTitle = new HybridBrowserTitle(hostContext);
        rootView.addView(hybridBrowserTitle, 0);

        if (pageName.equals("1-18")) {
            String openid = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
            String chnl =  Tool.getChannelId();
            // Combines a fixed address with the device id as openid and Tool.getChannelId() as
            // chnl.
            url = "info.vhost.light.com/model/general_model.html?prod=tzyjhtml5&user_impType=android&openid=" + openid + "&chnl=" + chnl;
        }
        Bundle bundle = LightCore.createBundle(containerView, url);
        gmuFragment = new HomeNewsFragment();
        LightCore.showPage(bundle, gmuFragment, hostContext);
        // Stamped right after showing, so the ten-minute window starts with the initial load.
        lastLoadTime = System.currentTimeMillis();
    }

    private void readScreenMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // 10分钟重新加载
        if (System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            // Reached only after more than 10 * 60 * 1000 = 600000 ms. The reload asks the
            // fragment for its address through parseUrlfromGmu instead of reusing url.
            gmuFragment.loadUrl(gmuFragment.parseUrlfromGmu());
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void initData() {

    }
}
