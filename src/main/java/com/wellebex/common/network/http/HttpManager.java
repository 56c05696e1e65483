/*
 * Runs HTTP requests one at a time on a single background thread started by the constructor.
 * enqueue pushes a request and its listener onto a shared stack under the lock and wakes the
 * worker. The worker waits while the stack is empty, pops the newest event, executes it, passes
 * the result to the listener, then pauses 200 ms before the next round. Requests go through
 * HttpURLConnection, with a client-certificate SSL socket factory for HTTPS when one could be
 * built, and stop ends the loop.
 */
package com.wellebex.common.network.http;

import com.wellebex.common.network.http.HsHttpRequest.RequestMethod;
import com.wellebex.common.utils.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Stack;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * http会话基本类
 */
public class HttpManager {

    /**
     * Null when initSsl failed, in which case HTTPS connections keep the platform default factory.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * initSsl must finish before the worker starts because openConnection reads sslSocketFactory,
     * and events is assigned before start so the worker never sees it null.
     */
    public HttpManager() {
        initSsl();
        events = new Stack<HsHttpEvent>();
        worker.start();
    }

    private volatile boolean running = true;
    private Object lock = new Object();
    private Stack<HsHttpEvent> events;

    private Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                // The size is checked again inside the lock so that a notify sent between the two
                // checks is not missed by waiting.
                if (events.size() == 0) {
                    synchronized (lock) {
                        if (events.size() == 0) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }// end synchronized
                }// end if

                if (events.size() > 0) {
                    // Popping from a stack serves the most recently enqueued request first, so
                    // under a backlog older requests wait longer.
                    HsHttpEvent event = events.pop();
                    // The result is null when the request threw, and listeners are called with it
                    // anyway.
                    HsHttpResponse result = execute(event.request);
                    if (event.listener != null) {
                        try {
                            // Listener exceptions are caught so one bad callback does not end the
                            // worker thread.
                            event.listener.onResponse(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // Runs after every iteration, which caps throughput at about five requests per
                    // second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } // end while (running)
        } // end run
    });

    /**
     * Null requests are ignored; a null listener is allowed, and the result is then discarded.
     */
    public void enqueue(HsHttpRequest request, HttpNetworkListener listener) {
        if (request == null) {
            return;
        }

        synchronized (lock) {
            events.add(new HsHttpEvent(request, listener));
            // Wakes the worker if it is waiting on an empty stack.
            lock.notify();
        }
    }

    private HsHttpResponse execute(HsHttpRequest request) {
        HsHttpResponse response = null;
        try {
            // A null byte array from sendRequest, meaning no 200 response, still yields a response
            // object; only an exception gives null.
            byte[] result = sendRequest(request);
            response = new HsHttpResponse(request.getTag(), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private byte[] sendRequest(HsHttpRequest request) throws IOException {
        HttpURLConnection connection = openConnection(request);
        connection.connect();
        if (request.getMethod() == RequestMethod.POST) {
            //POST：提交/表单/二进制数据
            String postData = request.getPostData();//注意可能没有输入字符串
            if (postData != null) {
                //转码后向服务器发送数据
                byte[] data = postData.replace("+", "%2B").getBytes("UTF-8");
                // Writes in chunks of at most 10240 bytes, so 25000 bytes go out as 10240, 10240
                // and 4520.
                for (int offset = 0; offset < data.length; offset += 10240) {
                    int length = Math.min(data.length - offset, 10240);
                    connection.getOutputStream().write(data, offset, length);
                }
            }
        }

        // 三次检查响应码，均非 200 时返回 null
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return null;
                }
            }
        }

        // Reads the whole body into memory in 10240-byte reads, and the input stream is closed
        // even if a read fails.
        InputStream input = connection.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        try {
            for (int c = input.read(buffer); c != -1; c = input.read(buffer)) {
                output.write(buffer, 0, c);
            }
        } finally {
            input.close();
        }

        return output.toByteArray();
    }


    private HttpURLConnection openConnection(HsHttpRequest request) throws IOException {
        RequestMethod method = request.getMethod();
        // For GET the request's string form is used as the full URL; for other methods only getUrl
        // is used.
        String url = method == RequestMethod.GET ? request.toString()
                : request.getUrl();
        // 防止空格
        url = url.replace(" ", "%20");
        URL urlObject = new URL(url);
        HttpURLConnection connection = null;
        //https
        if ("https".equals(urlObject.getProtocol()) && sslSocketFactory != null) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) urlObject
                    .openConnection();
            httpsConnection.setSSLSocketFactory(sslSocketFactory);
            connection = httpsConnection;
        } else {//http
            connection = (HttpURLConnection) urlObject.openConnection();
        }
        // Connect timeout is 10 s and read timeout 5 s; output is enabled only for POST, so GET
        // requests never write a body.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(5 * 1000);
        connection.setDoOutput(method == RequestMethod.POST);
        return connection;
    }

    /**
     * Builds an SSL context whose key managers come from a BKS keystore supplied by Tool, so the
     * client can present its own certificate; any failure leaves sslSocketFactory null.
     */
    private void initSsl() {
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory
                    .getInstance("X509");
            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream keystoreStream = new ByteArrayInputStream(
                    Tool.getKeyStoreBytes());
            keyStore.load(keystoreStream,
                    "111111".toCharArray());
            keystoreStream.close();
            keyManagerFactory.init(keyStore,
                    "111111".toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 服务端证书使用系统默认的校验
            sslContext.init(keyManagers, null, null);
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            sslSocketFactory = null;
            e.printStackTrace();
        }
    }

    public void stop() {
        synchronized (lock) {
            // Setting the flag under the lock and notifying wakes a waiting worker, which finishes
            // its current round and then leaves the loop.
            running = false;
            lock.notify();
        }
    }
}
