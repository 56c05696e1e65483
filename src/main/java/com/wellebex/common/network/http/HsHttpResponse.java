/*
 * Carries a reply back from HttpManager as the request's tag plus the body bytes, both fixed at
 * construction.
 */
package com.wellebex.common.network.http;

/**
 * HttpManager 的应答：请求的标记和应答体（请求失败时为 null）。
 */
public class HsHttpResponse {

    private final Object tag;
    private final byte[] data;

    public HsHttpResponse(Object tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}
