// Stand-in for the account-opening SDK's ManagerUtil (com.beldavia.app.cfmmckh, not available).
// The account-opening service is not rebuilt and no request is made: the address lookup always
// ends in fail, on the main thread.
package com.beldavia.app.cfmmckh.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class ManagerUtil {

    private ManagerUtil() {
    }

    public static void getBeldaviaUrl(String server, String brokerId, String localIps, final HttpCallback callback) {
        final String reason = TextUtils.isEmpty(server) || TextUtils.isEmpty(brokerId)
                ? "开户服务地址或期货公司编号为空" : "开户服务暂不可用";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.fail(reason);
                }
            }
        });
    }
}
