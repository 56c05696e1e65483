// Stand-in for the document servers behind the links of PDF and file viewers (news attachments,
// agreements for forced reading): serves the files published to it under /files/<name> and counts
// the downloads of each.
package com.wellebex.standin.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PdfFileFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/files/";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> downloads = new ConcurrentHashMap<>();

    /** Publishes a file; returns its path (PREFIX + name). */
    public String publish(String name, byte[] data, String contentType) {
        files.put(name, data);
        types.put(name, contentType);
        return PREFIX + name;
    }

    /** How often the file was downloaded. */
    public int downloads(String name) {
        AtomicInteger count = downloads.get(name);
        return count == null ? 0 : count.get();
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX)) {
            return false;
        }
        String name = call.path.substring(PREFIX.length());
        byte[] data = files.get(name);
        if (data == null) {
            call.send(404, "text/plain", ("no file " + name).getBytes());
            return true;
        }
        downloads.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        call.send(200, types.get(name), data);
        return true;
    }
}
