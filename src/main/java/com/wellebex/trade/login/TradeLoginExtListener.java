/*
 * On each click, puts the configured action string into a new CenterControlData as its event and
 * passes it, with the clicked view's context, to CenterControlUtils.handleIconClick.
 */
package com.wellebex.trade.login;

import android.view.View;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;

/**
 * 交易登录页底部扩展项（参数 tl_ext_config 的 action）的点击：按首页图标的事件地址打开。
 */
public class TradeLoginExtListener implements View.OnClickListener {

    private final String action;

    public TradeLoginExtListener(String action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Only the event is set on the data object.
        CenterControlData data = new CenterControlData();
        data.setEvt(action);
        CenterControlUtils.handleIconClick(data, v.getContext());
    }
}
