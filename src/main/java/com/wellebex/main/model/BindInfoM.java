/*
 * Fetches the user's bound accounts and the chosen-assistant flag over HTTP, and stores the
 * results in shared preferences and the runtime config. loadBindAccounts keeps type-7 accounts
 * under "asset_account". It then sends a function-840000 table packet for the first account's
 * client id. messageHandler receives the reply and writes or clears "prof_flag" and
 * "corp_risk_level". loadChosenAssistant works on its own and stores the reply's "isChoose" value
 * as "selected_assistant". In both HTTP callbacks a failed call does nothing, so earlier stored
 * values stay in place.
 */
package com.wellebex.main.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A single shared instance, created by the holder class the first time getInstance is called.
 */
public class BindInfoM {
    public static BindInfoM getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        static BindInfoM instance = new BindInfoM();
    }

    // 加载绑定账户
    public void loadBindAccounts() {
        // The request URL is the "personcenter_server_addr" parameter with the query path
        // appended.
        String server = HsConfiguration.getInstance().getParamConfig().getConfig("personcenter_server_addr") + "/clienttrans/queryYALC";
        Map<String, String> parameters = new HashMap<>();
        Map<String, String> head = new HashMap<>();
        parameters.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        parameters.put("app_type", "115");
        parameters.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());

        // The token is read from the runtime key "access_tokrn", exactly as spelled here.
        head.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));

        OkHttpUtils.get(server, parameters, head, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response skips all parsing, so the stored account and risk values are
                // left as they were.
                if (response.isSuccessful()) {
                    List<BindAccountModel> accountList = JSON.parseObject(response.body().string(), new TypeReference<List<BindAccountModel>>() {
                    });
                    // 拿到账户列表解析存储
                    if (accountList != null && accountList.size() > 0) {
                        // 存储类型为7且账号非空的账户信息
                        for (int i = 0; i < accountList.size(); i++) {
                            String account = accountList.get(i).getFundAccount();
                            // The account must have type exactly "7" and a fund account that is
                            // neither empty nor blank. Every match writes the same key, so the
                            // last match in list order is kept. For example, with entries (7,"A"),
                            // (3,"B"), (7,"C"), "C" is stored.
                            if ("7".equals(accountList.get(i).getAccountType()) && !Tool.isEmpty(account) && account.trim().length() > 0) {
                                PreferenceManager.getDefaultSharedPreferences(HsActivityManager.getInstance().getCurrentActivity())
                                        .edit()
                                        .putString("asset_account", JSON.toJSONString(accountList.get(i)))
                                        .apply();
                            }
                        }
                        // The session request uses the first account in the list, whether or not
                        // that account passed the type-7 filter above.
                        requestOperatorSession(accountList.get(0).getAppClientId());
                    } else {
                        // clear riskstart info
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
                        // With no accounts the two risk keys are reset to "", the same reset the
                        // handler applies to unrecognised values.
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
                        if (accountList != null) {
                            accountList.clear();
                        }
                    }
                }
                // The response is closed on both the success and the non-success paths.
                response.close();
            }
        });

    }

    /**
     * Sends the user's phone number twice: encoded in the "mobile_tel" header and raw in the JSON
     * body.
     */
    public void loadChosenAssistant() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        HashMap<String, String> head = new HashMap<String, String>();
        String server = HsConfiguration.getInstance().getParamConfig().getConfig("yalc_crm_http_address");
        head.put("mobile_tel", Tool.encodeMobile(HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
        } catch (JSONException e) {
            // If the put fails, the error is only printed and the body is posted without
            // mobile_tel.
            e.printStackTrace();
        }
        OkHttpUtils.postJson(server + "/WealthCommissionerController/selectChooseWealthCommssioner", parameters, head, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.body().string());
                    if (json != null) {
                        String flag = json.getString("isChoose");
                        // A reply without "isChoose" makes fastjson's getString return null, and
                        // that null is stored.
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("selected_assistant", flag);
                    }
                }
                response.close();
            }
        });
    }

    /**
     * 处理操作员会话请求的应答，保存风险信息
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        // Only replies whose obj is an INetworkEvent with function id 840000 are handled; anything
        // else is dropped. Values are read from the first row of the reply packet.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                return;
            }

            if (msg.obj instanceof INetworkEvent) {

                if (((INetworkEvent) msg.obj).getFunctionId() == 840000) {
                    TablePacket tablePacket = new TablePacket(((INetworkEvent) msg.obj).getMessageBody());
                    tablePacket.moveToFirst();
                    String prof_flag = tablePacket.getInfoByParam("prof_flag");
                    String corp_risk_level = tablePacket.getInfoByParam("corp_risk_level");
                    // One recognised value is enough to store both: prof_flag "0"/"1" or
                    // corp_risk_level "1" to "5". For example, prof_flag "1" with corp_risk_level
                    // "9" stores "1" and "9" as given.
                    if ("0".equals(prof_flag) || "1".equals(prof_flag) || "1".equals(corp_risk_level) || "2".equals(corp_risk_level) || "3".equals(corp_risk_level) || "4".equals(corp_risk_level) || "5".equals(corp_risk_level)) {
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", prof_flag);
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", corp_risk_level);
                    } else {
                        // clear riskstart info
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
                    }
                }
            }
        }
    };

    /**
     * Builds the 840000 request for the given client id and sends it; the reply arrives through
     * messageHandler.
     */
    private void requestOperatorSession(String client_id) {
        TablePacket tablePacket = new TablePacket(27, 840000);
        tablePacket.setFunctionId(840000);
        tablePacket.setInfoByParam("client_id", client_id);
        tablePacket.setInfoByParam("assetmg_type", "0");
        tablePacket.setInfoByParam("client_status", "0");

        // 配置格式: 操作员编号,操作员密码
        String[] operatorNoPass = HsConfiguration.getInstance().getParamConfig().getConfig("operator_no_password").split(",");
        String operator_no = operatorNoPass[0];
        // The "operator_no_password" config must contain a comma. Without one, index 1 does not
        // exist and this line throws.
        String operator_password = operatorNoPass[1];
        tablePacket.setInfoByParam("operator_no", operator_no);
        tablePacket.setInfoByParam("op_password", operator_password);
        // The user's phone number is sent as the operator station.
        tablePacket.setInfoByParam("op_station", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
        tablePacket.setInfoByParam("op_branch_no", "8888");
        tablePacket.setInfoByParam("branch_no", "8888");
        MacsNetManager.sendTablePacket(tablePacket, messageHandler, false);
    }

}
