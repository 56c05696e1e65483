/*
 * Follows the same pattern as HttpTDCQuotePacket with its own static base: a GET request for base
 * plus path, where a null base is stored as empty.
 */
package com.wellebex.common.network.http;

/**
 * 新股日历网页数据的请求，地址为参数 new_stock_calendar_quote_url 的第一段。
 */
public class WebPacket extends HsHttpRequest {

    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    public WebPacket(String path) {
        // Joined with no separator, so the base and the path must supply the slash between them.
        super(baseUrl + path, RequestMethod.GET);
    }
}
