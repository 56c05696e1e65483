// Stand-in for the HTTP services the app calls (config, ads, news, message centre, user centre,
// warnings ...): one JDK HttpServer on 127.0.0.1, one handler per URL family, each keeping what it
// is sent and answering from that.
package com.wellebex.standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class HttpStandIn {

    /** A family of URLs: answers the requests whose path it claims. */
    public interface Family {
        /** Handles the request and returns true, or returns false when the path is not its own. */
        boolean handle(Call call) throws IOException;
    }

    /** One request: its method, path, query and body parameters, and the way to answer. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            // "base/" + "/x" from the app's settings gives "//x": one slash is meant
            this.path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            parse(exchange.getRequestURI().getRawQuery(), params);
            this.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** http://127.0.0.1:port of the stand-in that got the call */
        public String baseUrl() {
            return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void json(String json) throws IOException {
            json(200, json);
        }

        public void json(int status, String json) throws IOException {
            send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public void text(String contentType, String text) throws IOException {
            send(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final CopyOnWriteArrayList<Family> families = new CopyOnWriteArrayList<>();

    private HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                Call call = new Call(exchange);
                for (Family family : families) {
                    if (family.handle(call)) {
                        return;
                    }
                }
                call.send(404, "text/plain", ("no stand-in for " + call.path).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts on the port (0: any free one). */
    public static HttpStandIn start(int port) throws IOException {
        HttpStandIn standIn = new HttpStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public HttpStandIn add(Family family) {
        families.add(family);
        return this;
    }

    /** The added family of that class, or null. */
    public <T extends Family> T family(Class<T> type) {
        for (Family family : families) {
            if (type.isInstance(family)) {
                return type.cast(family);
            }
        }
        return null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9180;
        HttpStandIn standIn = start(port);
        Families.all().forEach(standIn::add);
        System.out.println("HTTP stand-in on " + standIn.getBaseUrl());
        Thread.currentThread().join();
    }
}
