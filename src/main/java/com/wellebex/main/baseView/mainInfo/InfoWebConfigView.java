/*
 * Builds a page with a title bar above a frame in which a web fragment loads the configured URL.
 * When that setting is empty the fragment is never created, the frame stays blank, and the show
 * and hide hooks do nothing. The fragment's resume and pause are called by hand as the page is
 * shown and hidden, and only once it has been added.
 */
package com.wellebex.main.baseView.mainInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.business.base.BaseView;
import com.wellebex.business.lightcore.LightCore;
import com.wellebex.business.webview.WebGMUWrapFragment;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.webgmu.WebGMUFragment;

/**
 * H5 资讯页（"1-18"，参数 is_info_home 开启时）：在网页片段中打开 info_home_url，页面显示、隐藏时网页随之恢复、暂停。
 */
public class InfoWebConfigView extends BaseView {

    private WebGMUFragment webFragment;

    public InfoWebConfigView(Context context, String pageName, Bundle bundle) {
        super(context, pageName, bundle);
        // The view is built straight away in the constructor; initData has nothing to load.
        initView();
    }

    @Override
    protected void initView() {
        rootView = (LinearLayout) inflater.inflate(R.layout.home_web_activity, null);
        // Index 0 puts the title bar above the children already in the inflated layout.
        rootView.addView(new HybridBrowserTitle(context), 0);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.container);
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("info_home_url");
        // Without a URL no fragment is created, so webFragment stays null and the later null
        // checks skip it.
        if (!TextUtils.isEmpty(url)) {
            webFragment = new WebGMUWrapFragment();
            LightCore.showPage(LightCore.createBundle(frameLayout, url), webFragment, context);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // isAdded keeps resume and pause from reaching a fragment that LightCore has not attached
        // yet.
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.onResume();
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.onPause();
        }
    }

    @Override
    protected void initData() {
    }
}
