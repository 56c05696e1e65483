/*
 * Sends the app's HTTP calls over one shared OkHttp client, created on first use with 15-second
 * connect and 30-second read and write timeouts. Each public method prepares its parameters and
 * then hands enqueue a factory that builds the Request, so a malformed address becomes an
 * onFailure call instead of an exception at the caller. GET and JSON POST put their map into the
 * query string through buildUrl, while form POST and upload put it in the body. The two download
 * helpers wrap get with a callback that checks the status, reads the whole body and closes the
 * response.
 */
package com.wellebex.common.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.common.inter.ByteCallBack;
import com.wellebex.main.control.messagecenter.adapter.BitmapCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 应用的 HTTP 请求（异步，结果回到 okhttp3.Callback，在 OkHttp 的线程上）。
 * 查询参数按已编码的值放入地址，已有的 %XX 保留，其余需要编码的字符被编码。
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads calling first at the same moment still end up sharing one
     * client and its connection pool.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Returns url untouched when there is nothing to add; otherwise each entry is appended in the
     * map's iteration order, after any query the url already has.
     */
    static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        // An address OkHttp cannot parse comes back as it is, without the params, and the request
        // built from it then fails inside enqueue.
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value becomes empty, so the pair still appears as name=; a value already
            // holding %20 keeps it, while a raw space is encoded.
            builder.addEncodedQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return builder.build().toString();
    }

    private static Request.Builder newRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Entries with a null name or value are skipped; header() replaces any earlier
                // value of the same name rather than adding a second one.
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder;
    }

    private interface RequestFactory {
        Request build();
    }

    /**
     * Building the Request inside the try lets an invalid address, which Request.Builder.url
     * rejects with an IllegalArgumentException, reach the callback instead of escaping to the
     * caller.
     */
    private static void enqueue(RequestFactory factory, Callback callback) {
        Request request;
        try {
            request = factory.build();
        } catch (RuntimeException e) {
            // 地址无效时照样经回调报失败
            Call call = getClient().newCall(new Request.Builder().url("http://127.0.0.1/").build());
            // On this path onFailure runs on the calling thread before enqueue returns, not on an
            // OkHttp thread; the Call it receives points at a loopback address and is never
            // executed.
            callback.onFailure(call, new IOException("bad request: " + e.getMessage(), e));
            return;
        }
        getClient().newCall(request).enqueue(callback);
    }

    public static void get(String url, Callback callback) {
        get(url, null, null, callback);
    }

    public static void get(String url, Map<String, String> params, Callback callback) {
        get(url, params, null, callback);
    }

    public static void get(String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        // The lambda defers both buildUrl and header setting into enqueue's try, so a bad url is
        // reported through the callback.
        enqueue(() -> newRequest(buildUrl(url, params), headers).get().build(), callback);
    }

    /** 表单 POST */
    public static void post(String url, Map<String, String> params, Callback callback) {
        post(url, params, null, callback);
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers, Callback callback) {
        // The form is filled now on the caller's thread and only built inside the factory; entries
        // with a null name are dropped, and null values are sent empty.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
        enqueue(() -> newRequest(url, headers).post(form.build()).build(), callback);
    }

    /** JSON POST：queries 放入地址，body 的文本为请求体 */
    public static void postJson(String url, Map<String, String> headers, Map<String, String> queries, Object body,
                                Callback callback) {
        // The body is sent as its toString text, so it must be a JSON string or an object whose
        // toString yields JSON; null sends an empty object.
        final String json = body == null ? "{}" : body.toString();
        enqueue(() -> newRequest(buildUrl(url, queries), headers).post(RequestBody.create(JSON, json)).build(), callback);
    }

    /** multipart 上传：params 为表单字段，文件放在 "file" 字段 */
    public static void upload(String url, Map<String, String> params, File file, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        if (file != null) {
            // OkHttp reads the file from disk when it writes the request, under the part name file
            // and with the file's own name; a null file sends only the fields.
            body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
        }
        enqueue(() -> newRequest(url, null).post(body.build()).build(), callback);
    }

    /** 下载为字节：成功时 onByteResponse，失败（含非 2xx）时 onFailure */
    public static void downloadBytes(String url, final ByteCallBack callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx reply or a missing body becomes an IOException such as "HTTP 404",
                    // so onByteResponse only ever sees successful responses.
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // bytes() reads the whole body into memory before the callback runs.
                    callback.onByteResponse(call, response.body().bytes());
                } finally {
                    // Closing in finally releases the connection even when the callback throws.
                    response.close();
                }
            }
        });
    }

    /** 下载图片：成功时 onBitmapLoaded（不是图片时为 null），失败时 onFailure */
    public static void downloadBitmap(String url, final BitmapCallBack callback) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for data it cannot decode, and that null is
                    // passed on as a successful load.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    callback.onBitmapLoaded(call, bitmap);
                } finally {
                    response.close();
                }
            }
        });
    }
}
