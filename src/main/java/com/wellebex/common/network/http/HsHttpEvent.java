/*
 * Pairs a queued request with the listener that receives its reply; both fields are final and
 * package-private, so only code in this package reads them.
 */
package com.wellebex.common.network.http;

/**
 * HttpManager 队列中的一项：请求和接收应答者。
 */
public class HsHttpEvent {

    final HsHttpRequest request;
    final HttpNetworkListener listener;

    public HsHttpEvent(HsHttpRequest request, HttpNetworkListener listener) {
        this.request = request;
        this.listener = listener;
    }
}
