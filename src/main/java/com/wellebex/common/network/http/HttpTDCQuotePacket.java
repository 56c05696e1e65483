/*
 * Builds GET requests whose url is the shared static base plus a path; passing null to setBaseUrl
 * stores an empty base.
 */
package com.wellebex.common.network.http;

/**
 * 新股日历行情数据的请求，地址为参数 new_stock_calendar_quote_url 的第二段。
 */
public class HttpTDCQuotePacket extends HsHttpRequest {

    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    public HttpTDCQuotePacket(String path) {
        // The base is read when the packet is created, so setBaseUrl affects only packets made
        // afterwards.
        super(baseUrl + path, RequestMethod.GET);
    }
}
