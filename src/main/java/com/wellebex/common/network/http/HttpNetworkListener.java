package com.wellebex.common.network.http;

/**
 * 接收 HttpManager 的应答（在它的工作线程上）；请求失败时 response 为 null。
 */
public interface HttpNetworkListener {
    void onResponse(HsHttpResponse response);
}
