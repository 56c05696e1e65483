/*
 * Fetches a GlideUrl for Glide with OkHttp, copying its headers onto an asynchronous request. On a
 * successful response it passes the body stream to Glide's callback; any other status goes to the
 * same callback as an HttpException. cleanup closes whatever the response left open. cancel only
 * sets a flag, which is checked once before the call is enqueued.
 */
package com.wellebex.glide.hsadapter;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okHttp fetcher
 */
public class OkHttpFetcher implements DataFetcher<InputStream> {

    private final OkHttpClient client;
    private final GlideUrl glideUrl;

    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * volatile because cancel may run on a different thread from loadData; it is read only before
     * enqueue, so a call already enqueued runs to completion.
     */
    private volatile boolean cancelled;

    public OkHttpFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(),headerEntry.getValue());
        }
        Request request = builder.build();
        if (cancelled) {
            return;
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Kept in a field so cleanup can close the body whether the response succeeded or
                // not.
                responseBody = response.body();

                if (response.isSuccessful()) {
                    long contentLength = responseBody.contentLength();
                    // The declared content length travels with the stream; OkHttp reports -1 when
                    // the length is unknown.
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    // A non-2xx status reaches Glide as an HttpException carrying the status code.
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }

            }
        });

    }

    @Override
    public void cleanup() {
        // The stream is closed before the body it reads from; an IOException from either is
        // printed and not rethrown.
        try {
            if (stream != null)
                stream.close();
            if (responseBody != null)
                responseBody.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

}
