package com.wellebex.common.inter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * An OkHttp callback that is also given the whole body as bytes.
 */
public interface ByteCallBack extends Callback {

    void onByteResponse(Call call, byte[] bytes) throws IOException;
}
