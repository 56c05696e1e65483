package com.wellebex.common.constant;

/**
 * Keys the trade screens pass to their listeners, and app-wide runtime flags.
 */
public class Keys {

    /** An order was placed: refresh the order lists. */
    public static final String ENTRUST_REFRESH = "entrust_refresh";
    /** A pending order was cancelled or changed. */
    public static final String ENTRUST_SUCCESS = "entrust_success";
    /** A closing or reverse order from the positions list was placed. */
    public static final String TRADE_ENTRUST_SUCCESS = "trade_entrust_success";
    /** Refresh the query tabs of the trade home. */
    public static final String HOME_TAG_QUERY_TRADE = "home_tag_query_trade";

    /** Whether the splash screen is in the foreground. */
    public static volatile boolean isSplashResumed = false;
}
