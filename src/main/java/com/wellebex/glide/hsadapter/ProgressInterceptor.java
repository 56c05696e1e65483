/*
 * Wraps a response body so that reading it reports percent progress to a listener registered by
 * URL in a static map. intercept passes the request on, looks up the listener for the exact URL
 * string, and only when one exists replaces the body with ProgressBody. Reading from that body's
 * source counts bytes and calls onProgress. Callers add the listener before the request and remove
 * it afterwards; this class never removes entries itself.
 */
package com.wellebex.glide.hsadapter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * OkHttp interceptor of the image client that reports how much of a response body has been read
 * to the listener registered for the request's URL.
 */
public class ProgressInterceptor implements okhttp3.Interceptor {

    /**
     * Keyed by the full URL string; a second add for the same URL replaces the earlier listener. A
     * concurrent map, since callers and network threads use it at the same time.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENERS.remove(url);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ProgressListener listener = LISTENERS.get(chain.request().url().toString());
        // With no listener or no body the response passes through unchanged.
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and reused, so the byte count and last reported value persist across
            // reads of the same body.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;
                    private int reported = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // contentLength is -1 when the length is unknown; then only the final 100
                        // is reported.
                        long total = contentLength();
                        // End of stream always reports 100, even when the declared length was
                        // never reached.
                        if (n == -1) {
                            report(100);
                        } else {
                            read += n;
                            if (total > 0) {
                                // 30,000 of 120,000 bytes gives 25; Math.min caps the value when
                                // more than the declared length arrives.
                                report((int) Math.min(100, read * 100 / total));
                            }
                        }
                        return n;
                    }

                    private void report(int progress) {
                        // Only changes are reported, so many small reads within one percent make a
                        // single call, and a repeated end-of-stream read doesn't report 100 twice.
                        if (progress != reported) {
                            reported = progress;
                            listener.onProgress(progress);
                        }
                    }
                });
            }
            return source;
        }
    }
}
