/*
 * A Glide DataFetcher that downloads a GlideUrl asynchronously through an OkHttp Call.Factory.
 * loadData() builds a request from the encoded URL and the GlideUrl headers, stores Glide's
 * callback and enqueues the call with this object as the OkHttp Callback. onResponse() and
 * onFailure() then report the result to Glide. The response body and stream opened in onResponse()
 * are closed in cleanup(), and cancel() aborts a call still in flight.
 */
package com.wellebex.business.glide;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.wellebex.common.utils.HsLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class CustomOkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    private static final String TAG = "OkHttpFetcher";
    private static final String SAFE_URL_CHARS = "[]@#&=*+-_.,:!?()/~'%;$";
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel() can read it from a different thread than the one that set it in
     * loadData().
     */
    private volatile Call call;
    private DataCallback<? super InputStream> callback;

    public CustomOkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = (new Request.Builder()).url(this.encodeUrl(this.glideUrl));
        for (Map.Entry<String, String> headerEntry : this.glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // The callback is stored before enqueue so it is in place when onResponse() or onFailure()
        // runs on OkHttp's thread.
        this.callback = callback;
        this.call = this.callFactory.newCall(request);
        this.call.enqueue(this);
    }

    private String encodeUrl(GlideUrl url) {
        return Uri.encode(url.toStringUrl(), "[]@#&=*+-_.,:!?()/~'%;$");
    }

    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        this.callback.onLoadFailed(e);
    }

    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is stored even for an error response so that cleanup() can close it.
        this.responseBody = response.body();
        if (response.isSuccessful()) {
            long contentLength = ((ResponseBody) Preconditions.checkNotNull(this.responseBody)).contentLength();
            // The stream is wrapped so reads are checked against the reported Content-Length,
            // which is -1 when unknown.
            this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
            this.callback.onDataReady(this.stream);
        } else {
            // A non-successful status is reported as an HttpException carrying the response
            // message and code.
            this.callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }

    }

    @Override
    public void cleanup() {

        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            HsLog.debug(ex.getMessage());
        }

        if (responseBody != null) {
            responseBody.close();
        }
        // The callback is dropped so this fetcher no longer holds a reference to Glide's callback.
        this.callback = null;
    }

    public void cancel() {
        // A local copy is used so that the null check and cancel() act on the same Call even if
        // the field changes between them.
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    public DataSource getDataSource() {
        // Marks the data as fetched from the network for Glide's caching decisions.
        return DataSource.REMOTE;
    }
}
