// Stand-in for the user centre behind personcenter_server_addr (user/login by mobile number and
// password, user/info/query and update,
// user/headimg/upload, user/password/modify, user/logoff with an SMS code, clienttrans/queryYALC
// and queryAppClient: the bound trading accounts) and uc_server_url (clienttrans/doUnBindYALC).
// Holds users by client_id; passwords arrive AES/CBC-encrypted with the app's key when
// person_center_need_encryption is on. Keeps what it is sent and answers from it.
package com.wellebex.standin.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class UserCenterFamily implements HttpStandIn.Family {

    public static final String PREFIX = "/personcenter_server_addr";
    /** The path of uc_server_url's default address (its host is pointed here). */
    public static final String UC_PREFIX = "/oss-api-appqh";

    /** A user of the user centre. */
    public static final class User {
        public final JSONObject profile = new JSONObject(true);
        public volatile String password;
        public volatile String mobile;
        public volatile boolean loggedOff;
        public final List<JSONObject> boundAccounts = new CopyOnWriteArrayList<>();
        public volatile byte[] headImage;
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** SMS codes the user was sent, by mobile number. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Every request: path and parameters. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public UserCenterFamily() {
        User user = addUser("U10001", "13800010001", "11111111");
        user.profile.put("nick_name", "赢家");
        user.profile.put("client_name", "客户10001");
        bindAccount("U10001", "10001", "C10001", "客户10001");
    }

    public User addUser(String clientId, String mobile, String password) {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        users.put(clientId, user);
        return user;
    }

    public User user(String clientId) {
        return users.get(clientId);
    }

    /** A trading account bound to the user (account_type 1, app_type 115). */
    public void bindAccount(String clientId, String fundAccount, String appClientId, String clientName) {
        JSONObject a = new JSONObject(true);
        a.put("app_client_id", appClientId);
        a.put("fund_account", fundAccount);
        a.put("app_type", "115");
        a.put("client_name", clientName);
        a.put("id_kind", "0");
        a.put("id_no", "");
        a.put("count_type", "1");
        a.put("account_type", "1");
        a.put("trading_desks", "UFX");
        users.get(clientId).boundAccounts.add(a);
    }

    /** The code of the SMS the user with this mobile number got. */
    public void sendSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    /** The code of the last SMS sent to this mobile number (null when none is waiting). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    @Override
    public boolean handle(HttpStandIn.Call call) throws IOException {
        String path = call.path;
        if (path.equals(UC_PREFIX + "/clienttrans/doUnBindYALC")) {
            received.add(path + " " + call.params);
            User user = users.get(String.valueOf(call.param("client_id")));
            if (user == null) {
                error(call, "用户不存在");
            } else {
                user.boundAccounts.clear();
                call.json("{\"error_no\":\"0\"}");
            }
            return true;
        }
        if (!path.startsWith(PREFIX + "/")) {
            return false;
        }
        String op = path.substring(PREFIX.length());
        received.add(op + " " + call.params);
        String clientId = call.param("client_id") != null ? call.param("client_id") : call.param("clientId");
        User user = clientId == null ? null : users.get(clientId);
        switch (op) {
            case "/user/login": {
                String mobile = call.param("mobile_tel");
                for (Map.Entry<String, User> e : users.entrySet()) {
                    User u = e.getValue();
                    if (!u.loggedOff && u.mobile.equals(mobile)) {
                        if (!u.password.equals(plain(call.param("password")))) {
                            error(call, "密码错误");
                        } else {
                            call.json("{\"client_id\":\"" + e.getKey() + "\",\"access_token\":\"" + UUID.randomUUID() + "\"}");
                        }
                        return true;
                    }
                }
                error(call, "用户不存在");
                return true;
            }
            case "/user/info/query":
                if (user == null || user.loggedOff) {
                    error(call, "用户不存在");
                } else {
                    JSONObject reply = new JSONObject(true);
                    reply.putAll(user.profile);
                    reply.put("mobile_tel", user.mobile);
                    call.json(reply.toJSONString());
                }
                return true;
            case "/user/info/update":
                if (user == null) {
                    error(call, "用户不存在");
                    return true;
                }
                for (String key : new String[]{"nick_name", "client_name", "id_no", "id_kind", "nationality"}) {
                    if (call.param(key) != null) {
                        user.profile.put(key, call.param(key));
                    }
                }
                call.json("{\"error_no\":\"0\"}");
                return true;
            case "/user/headimg/upload":
                if (user == null || call.param("head_img") == null) {
                    error(call, "头像上传失败");
                    return true;
                }
                user.headImage = Base64.getMimeDecoder().decode(call.param("head_img"));
                user.profile.put("head_img_url", call.baseUrl() + PREFIX + "/headimg/" + clientId + ".png");
                call.json("{\"error_no\":\"0\"}");
                return true;
            case "/user/password/modify":
                if (user == null) {
                    error(call, "用户不存在");
                } else if (!user.password.equals(plain(call.param("old_password")))) {
                    error(call, "原密码错误");
                } else if (!String.valueOf(plain(call.param("new_password"))).equals(plain(call.param("confirm_password")))) {
                    error(call, "两次输入的新密码不一致");
                } else {
                    user.password = plain(call.param("new_password"));
                    call.json("{\"result\":\"0\"}");
                }
                return true;
            case "/user/logoff": {
                String code = smsCodes.get(String.valueOf(call.param("mobileTel")));
                if (user == null || !user.mobile.equals(call.param("mobileTel"))) {
                    call.json("{\"error_no\":\"-1\",\"error_info\":\"手机号与账户不符\"}");
                } else if (code == null || !code.equals(call.param("authCheckCode"))) {
                    call.json("{\"error_no\":\"-1\",\"error_info\":\"验证码错误\"}");
                } else {
                    user.loggedOff = true;
                    smsCodes.remove(user.mobile);
                    call.json("{\"result\":\"0\"}");
                }
                return true;
            }
            case "/clienttrans/queryYALC":
            case "/clienttrans/queryAppClient":
                call.json(user == null ? "[]" : new JSONArray(new ArrayList<Object>(user.boundAccounts)).toJSONString());
                return true;
            default:
                if (op.startsWith("/headimg/")) {
                    User owner = users.get(op.substring("/headimg/".length()).replace(".png", ""));
                    if (owner != null && owner.headImage != null) {
                        call.send(200, "image/png", owner.headImage);
                        return true;
                    }
                }
                return false;
        }
    }

    private static void error(HttpStandIn.Call call, String info) throws IOException {
        call.json(400, "{\"error_no\":\"-1\",\"error_info\":\"" + info + "\"}");
    }

    /** The app's AES/CBC (zero-padded, placeholder key) text decrypted; text that is not one as it is. */
    static String plain(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("YOUR_AES_IV_16BY".getBytes(StandardCharsets.UTF_8)));
            byte[] out = cipher.doFinal(Base64.getDecoder().decode(text));
            int end = out.length;
            while (end > 0 && out[end - 1] == 0) {
                end--;
            }
            return new String(out, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
