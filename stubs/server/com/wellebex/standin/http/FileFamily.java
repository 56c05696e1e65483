// Stand-in file host for the file GMU's JS downloads (save from a URL, preview, downloadBuild/
// downloadFile): POST/PUT /gmufile/<name> stores the body (its
// Content-Type kept), GET /gmufile/<name> answers it with Content-Length, Content-Type and
// Content-Disposition (attachment; filename="<name>"), 404 for an unknown name.
package com.wellebex.standin.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/gmufile/";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    /** Stores a file as a client's upload would. */
    public FileFamily put(String name, byte[] data, String contentType) {
        files.put(name, data.clone());
        types.put(name, contentType == null ? "application/octet-stream" : contentType);
        return this;
    }

    /** How many times the file was fetched. */
    public int downloads(String name) {
        return downloads.getOrDefault(name, 0);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX) || call.path.length() == PREFIX.length()) {
            return false;
        }
        String name = call.path.substring(PREFIX.length());
        if ("POST".equals(call.method) || "PUT".equals(call.method)) {
            put(name, call.body, call.exchange.getRequestHeaders().getFirst("Content-Type"));
            call.json("{\"result\":\"ok\",\"size\":" + call.body.length + "}");
            return true;
        }
        byte[] data = files.get(name);
        if (data == null) {
            call.send(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        downloads.merge(name, 1, Integer::sum);
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        call.send(200, types.get(name), data);
        return true;
    }
}
