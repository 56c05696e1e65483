/*
 * Checks OkHttpUtils' GET, form POST and JSON POST against a JDK HttpServer on a free local port.
 * The server's single handler records each request as method, raw query, access_token header and
 * body into received, and answers 200 "ok". The shared Callback puts either the response code and
 * body or "failure" into answers. Tests poll both queues with timeouts, so a missing request or
 * callback shows up as null instead of a hang.
 */
package com.wellebex.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpUtilsTest {

    private HttpServer server;
    /**
     * Capacity 4: add throws if more than four items pile up unread.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Registered for "/", so every path lands here; getRawQuery keeps percent-escapes exactly
        // as sent.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until read returns 0 or -1 (end of body).
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // A missing query or header is written as "null".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " token=" + exchange.getRequestHeaders().getFirst("access_token")
                    + " body=" + body.toString("UTF-8"));
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/real";
    }

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            answers.add("failure");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            answers.add(response.code() + " " + response.body().string());
            response.close();
        }
    };

    @Test
    public void getSendsQueryKeepingEncodedValuesAndHeaders() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The value already holds an escape; the assertion expects it sent unchanged, not escaped
        // again into %252B.
        params.put("prod_code", "IF%2B.CCFX");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("access_token", "t1");
        OkHttpUtils.get(url(), params, headers, callback);

        assertEquals("GET prod_code=IF%2B.CCFX token=t1 body=", received.poll(10, TimeUnit.SECONDS));
        assertEquals("200 ok", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void postSendsAFormAndJsonPostsABodyWithQueries() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "铜 1");
        OkHttpUtils.post(url(), params, callback);
        // Form fields are URL-encoded as UTF-8 bytes with the space as %20; the URL has no query,
        // so it is recorded as "null".
        assertEquals("POST null token=null body=name=%E9%93%9C%201", received.poll(10, TimeUnit.SECONDS));

        Map<String, String> queries = new HashMap<String, String>();
        queries.put("mobile_tel", "138");
        // The empty header map sends no access_token; queries go into the URL and the JSON string
        // becomes the body.
        OkHttpUtils.postJson(url(), new HashMap<String, String>(), queries, "{\"a\":1}", callback);
        assertEquals("POST mobile_tel=138 token=null body={\"a\":1}", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aBadAddressEndsInOnFailure() throws Exception {
        // Even an address that cannot be parsed reports through onFailure rather than by throwing
        // to the caller.
        OkHttpUtils.get("not a url", callback);
        assertEquals("failure", answers.poll(10, TimeUnit.SECONDS));
        // Port 1 on localhost has no listener here, so the call fails; the longer 20-second wait
        // leaves room for the connection attempt.
        OkHttpUtils.get("http://127.0.0.1:1/none", callback);
        assertTrue("failure".equals(answers.poll(20, TimeUnit.SECONDS)));
    }
}
