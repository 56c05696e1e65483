// Stand-in for the cloud server behind the setting cloud_server_url: the OAuth token got with an
// HMAC digest (hashmac, token) and the file service (file/info, file/download) that serves the code
// table and the cloud config, files held beside this class.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/cloud";
    /** The app the cloud and quote stand-ins know (settings securities_company_appkey / appsecret). */
    public static final String APP_KEY = "standin-app";
    public static final String APP_SECRET = "standin-secret";
    public static final String CODE_TABLE = "futures_code_v2.xml";
    public static final String CLOUD_CONFIG = "cloud_common_config.xml";

    private static final class StoredFile {
        final byte[] data;
        final String updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        StoredFile(byte[] data) {
            this.data = data;
        }
    }

    private final Map<String, String> apps = new ConcurrentHashMap<>();
    /** hash_key → hash_value handed out by hashmac, each good for one token request */
    private final Map<String, String> hashes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> downloads = new ConcurrentHashMap<>();
    /** access_token headers sent with file/info ("" when none) */
    private final List<String> fileInfoTokens = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public CloudFamily() {
        apps.put(APP_KEY, APP_SECRET);
        putFile(CODE_TABLE, readBeside(CODE_TABLE));
        putFile(CLOUD_CONFIG, readBeside(CLOUD_CONFIG));
    }

    /** Holds (or replaces) a file; "{base}" in it is served as the stand-in's address. */
    public void putFile(String name, byte[] data) {
        files.put(name, new StoredFile(data));
    }

    public int downloads(String name) {
        AtomicInteger n = downloads.get(name);
        return n == null ? 0 : n.get();
    }

    public boolean isIssued(String token) {
        return token != null && tokens.contains(token);
    }

    public List<String> fileInfoTokens() {
        return new ArrayList<>(fileInfoTokens);
    }

    /** The address of a held file, as file/info gives it. */
    public static String fileUrl(String base, String name) {
        return base + PREFIX + "/file/download?file_name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        if (!call.path.startsWith(PREFIX + "/")) {
            return false;
        }
        switch (call.path.substring(PREFIX.length())) {
            case "/hashmac":
                hashmac(call);
                return true;
            case "/token":
                token(call);
                return true;
            case "/file/info":
                fileInfo(call);
                return true;
            case "/file/download":
                download(call);
                return true;
            default:
                return false;
        }
    }

    private void hashmac(HttpStandIn.Call call) throws IOException {
        String key = hex(16);
        String value = hex(32);
        hashes.put(key, value);
        JSONObject answer = new JSONObject(true);
        answer.put("hash_key", key);
        answer.put("hash_value", value);
        call.json(answer.toJSONString());
    }

    /** Headers app_key, hash_key, grant_type and digest = Base64(hex(HMAC-SHA256(hash_value, key:secret))). */
    private void token(HttpStandIn.Call call) throws IOException {
        String appKey = call.header("app_key");
        String secret = appKey == null ? null : apps.get(appKey);
        String hashKey = call.header("hash_key");
        String hashValue = hashKey == null ? null : hashes.remove(hashKey);
        if (secret == null || hashValue == null || !"CLIENT_CREDENTIALS".equals(call.header("grant_type"))
                || !digest(appKey + ":" + secret, hashValue).equals(call.header("digest"))) {
            call.json(401, "{\"error\":\"invalid_client\"}");
            return;
        }
        String token = hex(20);
        tokens.add(token);
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token);
        answer.put("token_type", "bearer");
        answer.put("expires_in", 7200);
        answer.put("scope", "all");
        call.json(answer.toJSONString());
    }

    private void fileInfo(HttpStandIn.Call call) throws IOException {
        String token = call.header("access_token");
        fileInfoTokens.add(token == null ? "" : token);
        String name = call.param("file_name");
        StoredFile file = name == null ? null : files.get(name);
        if (file == null) {
            call.json(404, "{\"error_no\":\"404\",\"error_info\":\"no such file\"}");
            return;
        }
        JSONObject data = new JSONObject(true);
        data.put("md5", md5(served(file, call)));
        data.put("file_url", fileUrl(call.baseUrl(), name));
        data.put("update_time", file.updateTime);
        JSONObject answer = new JSONObject(true);
        answer.put("data", data);
        call.json(answer.toJSONString());
    }

    private void download(HttpStandIn.Call call) throws IOException {
        String name = call.param("file_name");
        StoredFile file = name == null ? null : files.get(name);
        if (file == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        downloads.computeIfAbsent(name, n -> new AtomicInteger()).incrementAndGet();
        call.send(200, "application/xml; charset=utf-8", served(file, call));
    }

    private static byte[] served(StoredFile file, HttpStandIn.Call call) {
        return new String(file.data, StandardCharsets.UTF_8).replace("{base}", call.baseUrl())
                .getBytes(StandardCharsets.UTF_8);
    }

    static String digest(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String hex = String.format("%064x", new BigInteger(1, mac.doFinal(content.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    /** A data file of this package: stubs/server/... above the working or class directory, else the class path. */
    static byte[] readBeside(String name) {
        Path relative = Paths.get("stubs", "server", "com", "wellebex", "standin", "http", name);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(CloudFamily.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is searched alone
        }
        try {
            for (Path start : starts) {
                for (Path dir = start; dir != null; dir = dir.getParent()) {
                    if (Files.isRegularFile(dir.resolve(relative))) {
                        return Files.readAllBytes(dir.resolve(relative));
                    }
                }
            }
            try (InputStream in = CloudFamily.class.getResourceAsStream(name)) {
                if (in != null) {
                    return in.readAllBytes();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("stand-in file not found: " + relative);
    }
}
