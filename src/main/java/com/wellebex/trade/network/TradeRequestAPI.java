package com.wellebex.trade.network;

import android.app.Activity;
import android.os.Handler;

import com.wellebex.armo.sdk.common.busi.trade.TradePacket;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.network.RequestAPI;

/**
 * Trade queries of the trade module that common's RequestAPI does not send itself.
 */
public class TradeRequestAPI {

    /** 合约信息（保证金率、乘数、到期日），应答 1510；showProgress shows the page's progress dialog meanwhile. */
    public static int queryContractInfo(String contractCode, Handler handler, boolean showProgress) {
        if (showProgress) {
            Activity activity = HsActivityManager.getInstance().getCurrentActivity();
            if (activity instanceof AbstractBaseActivity) {
                ((AbstractBaseActivity) activity).showProgressDialog();
            }
        }
        return RequestAPI.queryContractInfo(contractCode, handler);
    }

    /** 当日成交，应答 1506 */
    public static int queryFuturesDeals(Handler handler) {
        return RequestAPI.sendRequest(new TradePacket(1506), handler);
    }
}
