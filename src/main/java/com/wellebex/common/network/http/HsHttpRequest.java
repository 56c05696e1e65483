/*
 * Describes one request for HttpManager as an address, a method and an ordered parameter map.
 * getPostData joins the params into an encoded query string, and toString adds that string to the
 * url. getTag returns the object itself, so a reply can be matched to this exact request.
 */
package com.wellebex.common.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HttpManager 执行的请求：地址、方法、参数。GET 的参数拼在地址后（toString），POST 的参数为请求体（getPostData）。
 */
public class HsHttpRequest {

    public enum RequestMethod {
        GET, POST
    }

    private final String url;
    private final RequestMethod method;
    /**
     * Insertion order becomes the order in the query string; adding a name twice keeps its first
     * position and the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public HsHttpRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** 应答中用来认出请求的标记：请求本身 */
    public Object getTag() {
        return this;
    }

    /** 参数串 a=1&b=2（值已编码），没有参数时为 null */
    public String getPostData() {
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names go out unencoded and only values are encoded, so "a b" becomes a+b; a null
            // value gives name=.
            sb.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not reached in practice.
            return value;
        }
    }

    @Override
    public String toString() {
        String data = getPostData();
        if (data == null) {
            return url;
        }
        // Joins with & when the url already has a query (x?a=1 plus b=2 gives x?a=1&b=2) and with
        // ? otherwise.
        return url + (url.contains("?") ? "&" : "?") + data;
    }
}
