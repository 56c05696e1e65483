// Stand-in for the hybrid framework's URLWrapper (com.wellebex.gmubase, not available): opens an
// HttpURLConnection with the given options.
package com.wellebex.gmubase.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class URLWrapper {

    private final String url;

    public URLWrapper(String url) {
        this.url = url;
    }

    /**
     * @param method          null: GET, or POST when a body is given
     * @param timeoutMs       connect and read timeout; 0 or less keeps the default
     * @param body            written at once when not null
     * @return the connection, or null when it cannot be opened (the reason is logged)
     */
    public HttpURLConnection openConnection(String method, int timeoutMs, Map<String, String> headers, byte[] body,
                                            String contentType, boolean followRedirects, SSLSocketFactory sslSocketFactory,
                                            HostnameVerifier hostnameVerifier, Proxy proxy) {
        try {
            URL target = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
            connection.setRequestMethod(method != null ? method : body == null ? "GET" : "POST");
            if (timeoutMs > 0) {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
            }
            connection.setInstanceFollowRedirects(followRedirects);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
            }
            if (body != null) {
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            return connection;
        } catch (IOException | ClassCastException e) {
            Log.w("URLWrapper", "cannot open " + url, e);
            return null;
        }
    }
}
