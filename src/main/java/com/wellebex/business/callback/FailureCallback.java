/*
 * A base OkHttp Callback whose onFailure only logs the request's URL and the error message through
 * HsLog, and whose onResponse only closes the response.
 */
package com.wellebex.business.callback;

import com.wellebex.common.utils.HsLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp 回调的默认实现：失败只记日志，应答处理完后关闭。子类覆盖所需的方法，并可调用 super。
 */
public abstract class FailureCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        HsLog.error("request failed: " + call.request().url() + " " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A closed response body can no longer be read, so a subclass should call super only after
        // reading the body.
        response.close();
    }
}
