package com.wellebex.trade.constant;

import com.wellebex.common.model.FutureFanShouMessage;

import java.util.HashMap;

/**
 * State of the trade module while the app runs (not saved).
 */
public class TradeRunTimeValue {

    /** Set by the "set_trade_istrue" event. */
    public static boolean tradeFlag = false;

    /** Set once a trade login has completed. */
    public static boolean tradeLoggedIn = false;

    /** Whether the code-search drop-down of the order panels may show (cleared on each page show). */
    public static boolean tradeRunFlag = false;

    /** A query round of the trade home is in flight. */
    public static boolean isRefreshing = false;

    /** The running query round was not asked for by the user (no "刷新成功" toast). */
    public static boolean isAutoRefresh = false;

    /** The header asked for a refresh. */
    public static boolean needRefresh = false;

    /** The tab of the trade home last chosen (0 positions ... 3 deals). */
    public static int currentBottomTab = 0;

    /** The trade home was hidden since it was last shown. */
    public static boolean tradeViewHidden = false;

    /** Open the margin monitoring centre when the trade home shows next. */
    public static boolean showMarginMonitor = false;

    /** Open the margin monitoring centre when the more page shows next. */
    public static boolean needShowFutureCenter = false;

    /** The password page was opened because the login asked for a password change. */
    public static boolean modifyPasswordFlag = false;

    /** The password page forwards on after a change. */
    public static boolean needForward = false;

    /** Times the trade login was sent again after a reconnect. */
    public static int reconnectCount = 0;

    /** The account-switch check state. */
    public static int checkCode = 0;

    /** Reverse (反手) closing orders by the request id they were sent with. */
    public static HashMap<Integer, FutureFanShouMessage> backHandMessages = new HashMap<>();
}
