/*
 * Wraps several backend calls. A fund-account lookup is sent as a numbered business packet through
 * MacsNetManager. SMS-code requests and checks are posted through RequestAPI and OkHttpUtils. A
 * signed call goes to a configured contact-center address, and a return-visit URL is built with an
 * encrypted sign parameter. The fund-account lookup writes the shared static fundAccount only when
 * no handler is passed; otherwise the caller's handler receives the raw response.
 * callContactCenterApi signs its parameters with buildQueryString and md5 before posting, and
 * queryActPapers goes through it.
 */
package com.wellebex.business.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QuestionModel {
    /**
     * Starts as "" and is overwritten only by a successful lookup in loadFundAccount without a
     * handler, so readers see "" until that response arrives.
     */
    public static String fundAccount = "";

    public static void loadFundAccount(Activity activity) {
        loadFundAccount(activity, null);
    }

    public static void loadFundAccount(Activity activity, Handler handler) {
        TablePacket tablePacket = new TablePacket(27, 840014);
        String operatorNoStr = HsConfiguration.getInstance().getParamConfig().getConfig("future_level_operator");
        ArrayList<String> level_supplied_operator = new ArrayList<>();

        // getConfig must return non-null here, since length() is called on it. The value must list
        // at least three comma-separated entries, used in order for operator_no, op_password and
        // op_branch_no; otherwise the get(0..2) calls below throw IndexOutOfBoundsException.
        if (operatorNoStr.length() > 0) {
            for (String no : operatorNoStr.split(",")) {
                level_supplied_operator.add(no);
            }
        }
        tablePacket.setInfoByParam("op_station", HsConfiguration.getInstance().getParamConfig().getConfig("future_level_mac"));
        tablePacket.setInfoByParam("operator_no", level_supplied_operator.get(0));
        tablePacket.setInfoByParam("op_password", level_supplied_operator.get(1));
        tablePacket.setInfoByParam("op_branch_no", level_supplied_operator.get(2));
        tablePacket.setInfoByParam("id_kind", "0");
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so this branch must be
            // called from a thread that has one, such as the main thread.
            MacsNetManager.sendBizPacket(tablePacket, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    INetworkEvent iNetworkEvent = (INetworkEvent) msg.obj;
                    if (iNetworkEvent != null) {
                        // The return code is compared as a string; only "0" counts as success. Any
                        // other code, or a null event, leaves fundAccount unchanged.
                        String errCode = String.valueOf(iNetworkEvent.getReturnCode());
                        if ("0".equals(errCode)) {
                            //查询成功
                            TablePacket bundle = new TablePacket(iNetworkEvent.getMessageBody());
                            fundAccount = bundle.getInfoByParam("fund_account");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // With a caller handler, fundAccount is not updated here; the caller must parse the
            // response itself.
            MacsNetManager.sendBizPacket(tablePacket, handler);
        }
    }

    public static void queryActPapers(okhttp3.Callback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("asv_channel_type", "2");
        paramsMap.put("biz_type", "");

        // The parameters travel as one JSON string in the jsonParams field of the signed envelope.
        callContactCenterApi("getActPapers", new Gson().toJson(paramsMap), callback);
    }

    public static void sendSmsCode(String phone, String channelName, Handler handler) {
        Map<String, String> paramsMap = new HashMap<>(5);
        paramsMap.put("business_type", "0");
        paramsMap.put("mobile_tel", phone);
        paramsMap.put("channel", Tool.getChannelId());
        paramsMap.put("channel_name", channelName);
        RequestAPI.requestSmsCode(paramsMap, handler);
    }

    public static void checkAuthCode(String phoneNumber, String code, FailureCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("business_type", "0");
        paramsMap.put("mobile_tel", phoneNumber);
        paramsMap.put("channel", Tool.getChannelId());
        paramsMap.put("auth_check_code", code);
        OkHttpUtils.post(ServerAddr.AUTH_CODE_CHECK_URL, paramsMap, callback);
    }

    /**
     * Builds the fixed envelope fields, signs them, then posts. The signature covers every field
     * except SignatureKey, which is added only after the digest is computed.
     */
    public static void callContactCenterApi(String method, String jsonParams, okhttp3.Callback callback) {
        String url = HsConfiguration.getInstance().getParamConfig().getConfig("yalc_contact_center_address");
        String privateKey = HsConfiguration.getInstance().getParamConfig().getConfig("yalc_contact_center_private_key");

        // TreeMap keeps keys in natural String order, which gives buildQueryString a stable order
        // to sign. Uppercase sorts first: ApiVersion, Caller, SignatureVersion, Timestamp,
        // jsonParams, opCode, resCode.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("resCode", "HSCCApi");
        paramsMap.put("opCode", method);
        // Fourteen digits, year through seconds, in the device's default time zone.
        paramsMap.put("Timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        paramsMap.put("Caller", "YOUR_CALLER_ID");
        paramsMap.put("ApiVersion", "1");
        paramsMap.put("SignatureVersion", "1.1");
        paramsMap.put("jsonParams", jsonParams);

        // The private key is appended after the sorted query rather than sorted in with the other
        // keys, and all values are joined without URL encoding.
        String signatureString = buildQueryString(paramsMap) + "&PrivateKey=" + privateKey;
        String digest = md5(signatureString);
        paramsMap.put("SignatureKey", digest);

        // An empty address ends the call here without ever invoking the callback, even though the
        // signature was already computed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpUtils.post(url + "/api.thirdparty.call.service", paramsMap, callback);
    }

    private static String md5(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // MD5 calc.
            md5.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ignored) {
            // Either failure returns "", and that empty string becomes the SignatureKey value.
            return "";
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
        // MD5 yields 16 bytes, so the result is a 32-character lowercase hex string.
        byte[] byteArray = md5.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Bytes below 0x10 give a single hex digit and get a leading zero to keep two
            // characters per byte; for example 0x0a becomes "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

    private static String buildQueryString(Map<String, String> params) {
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        StringBuilder query = new StringBuilder();

        // Keys and values are written raw in the map's iteration order; an empty map gives "".
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (query.length() != 0) {
                query.append("&");
            }

            query.append(entry.getKey()).append("=").append(entry.getValue());
        }

        return query.toString();
    }

    public static String getReturnVisitUrl() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("channelType", "11");
        // Despite the name, this is the plaintext JSON {"channelType":"11"}, which is encrypted
        // and URL-encoded below.
        String sign = new Gson().toJson(paramsMap);

        StringBuilder url = new StringBuilder(HsConfiguration.getInstance().getParamConfig().getConfig("yalc_return_visit_address"));
        // A "?" is added only when absent, so the result has the form address?sign=value.
        if (!url.toString().endsWith("?")) {
            url.append("?");
        }
        url.append("sign=");
        try {
            url.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(sign), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url.toString();
    }
}
