/*
 * Shared constants: a server host and port, string keys ending in Url that name configuration
 * entries, paired int flags and levels, short code strings, and a user-facing message about an end
 * time earlier than a start time.
 */
package com.wellebex.common.constant;

public class ConstantValue {

    /**
     * Host and port joined by a colon, with no scheme.
     */
    public static final String serverAddress = "203.0.113.10:9325";

    public static final String f10Url = "f10_url";

    public static final String capitalUrl = "capital_url";

    public static final String stockInfoUrl = "stock_info_url";
    public static final int flagOne = 1;

    public static final int flagTwo = 2;

    public static final int levelOne = 1;

    public static final int levelTwo = 2;

    public static final String codeF2 = "F2";

	public static final String codeF3 = "F3";

	public static final String codeF5 = "F5";

	public static final String endTimeMessage = "截止时间不能早于开始时间，请重新输入";

	public static final String newsLiveMarqueeUrl = "news_live_marquee_url";

	public static final String newsLiveUrl = "news_live_url";

	public static final String homeNewsTipUrl = "home_news_tip_url";

	/**
	 * A string, not an int, for comparison with text values.
	 */
	public static final String zero = "0";

	public static final String mystockUrl = "mystock_url";
}
