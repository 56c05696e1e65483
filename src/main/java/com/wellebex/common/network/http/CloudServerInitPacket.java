/*
 * Fetches a hash key and value from a cloud server, then uses them to sign the app credentials and
 * request an OAuth2 access token, which is handed to a registered listener. start calls
 * requestHash, whose success callback stores hashKey and hashValue in fields and then calls
 * requestToken, so the token request depends on those fields being set first. Credentials and the
 * base server URL are read from configuration at construction, and both endpoint URLs are derived
 * from that base. Failures are printed and end the chain without calling the listener.
 */
package com.wellebex.common.network.http;

import android.util.Base64;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.OkHttpUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 描述 : request oath2token and hmacdata
 */
public class CloudServerInitPacket {
    private String appKey;
    private String appSecret;
    public String serverUrl;
    private String tokenUrl;
    private String hashmacUrl;
    public static final String APP_SECRET_NAME = "app_secret";
    public static final String APP_KEY_NAME = "app_key";

    public String hashKey;
    public String hashValue;
    private CloudToken token;

    private CloudServerListener listener;

    public CloudServerInitPacket() {
        appKey = HsConfiguration.getInstance().getParamConfig().getConfig("securities_company_appkey");
        appSecret = HsConfiguration.getInstance().getParamConfig().getConfig("securities_company_appsecret");
        serverUrl = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_server_url");

        // Both endpoints are the configured base plus a fixed suffix, so a base of S gives S/token
        // and S/hashmac.
        tokenUrl = serverUrl + "/token";
        hashmacUrl = serverUrl + "/hashmac";
    }

    /**
     * Runs the whole exchange asynchronously; set the listener before calling this, because it is
     * only read when the token response arrives.
     */
    public void start() {
        requestHash();
    }

    /**
     * hmac
     *
     * @param data      - data to hmac
     * @param secretkey - key
     * @return string
     */
    public static String hmacSha256(byte[] data, byte[] secretkey) {
        // Returns null if HmacSHA256 is unavailable or the key is rejected, so callers must cope
        // with a null digest.
        String hashValue = null;
        try {
            SecretKeySpec signKey = new SecretKeySpec(secretkey, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signKey);
            byte[] hash = mac.doFinal(data);
            hashValue = toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return hashValue;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        String byteHex;
        // A null array is treated as empty and yields an empty string.
        for (int n = 0; bytes != null && n < bytes.length; n++) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes 255 and prints
            // as "ff", while byte 10 prints as "a" and gets the leading zero below, giving "0a";
            // every byte therefore adds exactly two characters.
            byteHex = Integer.toHexString(bytes[n] & 0XFF);
            if (byteHex.length() == 1) {
                hex.append('0');
            }
            hex.append(byteHex);
        }
        return hex.toString();
    }

    public void requestHash() {
        OkHttpUtils.get(hashmacUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("=====" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // Only a successful status is parsed; otherwise the chain stops here and
                // requestToken is never called, and the response is closed in both cases.
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        hashValue = json.optString("hash_value");
                        hashKey = json.optString("hash_key");

                        // Chained here so the token request runs only after hashValue and hashKey
                        // hold the server's values.
                        requestToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("=====" + e.toString());
                    }
                }
                response.close();
            }
        });
    }

    /**
     * 字符串 特殊字符转义字符。
     * %转成 %25
     * 空格转成 %20
     * +转成 %2B
     * /转成 %2F
     * ? 转成 %3F
     * # 转成 %23
     * & 转成 %26
     * = 转成 %3D
     *
     * @param str
     */
    public void escapeParams(String str) {
        str.replace("%", "%25");
        str.replace(" ", "%20");
        str.replace("+", "%2B");
        str.replace("/", "%2F");
        str.replace("?", "%3F");
        str.replace("#", "%23");
        str.replace("&", "%26");
        str.replace("=", "%3D");
    }

    /**
     * Must run after the hash response, because hashValue is dereferenced and calling this before
     * a hash arrives throws.
     */
    public void requestToken() {
        String content = appKey + ":" + appSecret;
        // The digest is the lowercase hex HMAC-SHA256 of "appKey:appSecret" keyed with the
        // server's hash value, and that hex text, not the raw bytes, is then Base64-encoded
        // without line breaks.
        String digest = hmacSha256(content.getBytes(),
                hashValue.getBytes());
        String digestBase64 = Base64.encodeToString(digest.getBytes(),
                Base64.NO_WRAP);
        escapeParams(digestBase64);
        Map<String, String> headers = new HashMap<>(5);
        headers.put("digest", digestBase64);
        // The hash key from the previous response goes back with the digest; all values travel as
        // headers, and the body map is empty.
        headers.put("hash_key", hashKey);
        headers.put("app_key", appKey);
        headers.put("grant_type", "CLIENT_CREDENTIALS");
        OkHttpUtils.post(tokenUrl, new HashMap<String, String>(), headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("=====" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        String oath2Token = json.optString("access_token");
                        // The listener is optional, so with none set the token is dropped; a JSON
                        // parse failure below is swallowed, and the listener is not called in that
                        // case either.
                        if (listener != null) {
                            listener.onResponse(oath2Token);
                        }
                    } catch (JSONException e) {
                    }
                }
                response.close();
            }
        });
    }


    public static class HashValue {
        public String hash_value;
        public String hash_key;
    }

    public static class CloudToken {
        public String access_token;
        public String token_type;
        public String refresh_token;
        public long expires_in;
        public String scope;

    }

    public interface CloudServerListener {
        void onResponse(String oath2Token);
    }

    public void setListener(CloudServerListener listener) {
        this.listener = listener;
    }
}
