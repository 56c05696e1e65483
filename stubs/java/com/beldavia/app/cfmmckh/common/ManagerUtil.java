// Stand-in for the account-opening SDK's ManagerUtil (com.beldavia.app.cfmmckh, not available).
// Asks the account-opening service (server + "/cfmmc/url", brokerId and localIps) for the
// account-opening page; its JSON answer (sysStatus, sysInfo, flag, url, isIPV6 ...) goes to the
// callback as a map, a failure as a message, both on the main thread.
package com.beldavia.app.cfmmckh.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ManagerUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ManagerUtil() {
    }

    public static void getBeldaviaUrl(String server, String brokerId, String localIps, final HttpCallback callback) {
        HttpUrl base = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server.endsWith("/") ? server + "cfmmc/url" : server + "/cfmmc/url");
        if (base == null || TextUtils.isEmpty(brokerId)) {
            fail(callback, "开户服务地址或期货公司编号为空");
            return;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("brokerId", brokerId)
                .addQueryParameter("localIps", localIps == null ? "" : localIps).build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, "开户服务暂不可用");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                JSONObject json;
                try {
                    json = response.isSuccessful() ? JSON.parseObject(body) : null;
                } catch (RuntimeException e) {
                    json = null;
                }
                if (json == null) {
                    fail(callback, "开户服务暂不可用");
                    return;
                }
                final Map<String, Object> result = json.getInnerMap();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.success(result);
                        }
                    }
                });
            }
        });
    }

    private static void fail(final HttpCallback callback, final String reason) {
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
