// Stand-in for the run-log collection service behind the setting user_log_upload_url: takes the
// multipart upload (form fields channelId, equipId, uplodeTime and the log file) and keeps each.
package com.wellebex.standin.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserLogFamily implements HttpStandIn.Family {

    public static final String PATH = "/iwin-c-manager/log/uplode";

    /** One upload: its form fields, and the file part's name and bytes. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;
    }

    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public List<Upload> uploads() {
        return uploads;
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.equals(PATH)) {
            return false;
        }
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(call.method) || b < 0) {
            call.json(400, "{\"code\":-1,\"msg\":\"multipart upload expected\"}");
            return true;
        }
        Upload upload = parse(call.body, type.substring(b + 9).replace("\"", ""));
        if (upload.file == null) {
            call.json(400, "{\"code\":-1,\"msg\":\"no file\"}");
            return true;
        }
        uploads.add(upload);
        call.json("{\"code\":0,\"msg\":\"success\"}");
        return true;
    }

    private static Upload parse(byte[] body, String boundary) {
        Upload upload = new Upload();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    upload.fileName = fileName;
                    upload.file = content;
                } else if (name != null) {
                    upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
