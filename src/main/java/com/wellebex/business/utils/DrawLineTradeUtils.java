/*
 * Sends drawn-line futures orders and queries to a remote HTTP service, and keeps all login data,
 * the current contract and pending request parameters in static fields. loadSessionParams reads
 * the current trade session. requestTimeStamp then fetches a server timestamp, and
 * checkLineationStatus logs in and stores user_id and safety_code in the runtime config. The
 * query, save, stop-loss and clear methods post with those values. When a reply carries error code
 * -81804701, they set queryOrTradeType and call loadSessionParams, and the login reply replays the
 * chosen request from its saved parameter map. Results reach the screen through a
 * StockDetialDrawLineTradeListener or through messages on a static Handler.
 */
package com.wellebex.business.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.business.inter.StockDetialDrawLineTradeListener;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.kingstar.info.infomanager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class DrawLineTradeUtils {


    /**
     * Receives line state from queryNoTriggerConditions. It is null after reset; replies are then
     * still parsed, but nothing is reported.
     */
    private static StockDetialDrawLineTradeListener listener;

    /**
     * Message codes for handler: 1 and MSG_STOP_LOSS show the message text in an alert dialog,
     * while MSG_ERROR and MSG_TRIGGER_NOTICE show it as a toast.
     */
    private static final int MSG_STOP_LOSS = 2;//止损单
    private static final int MSG_ERROR = 4;//错误
    private static final int MSG_TRIGGER_NOTICE = 3;//触发通知

    /**
     * Service root, taken from the drawline_url config in loadSessionParams. Every request method
     * returns without sending while it is blank, so nothing is sent before that call has loaded
     * it.
     */
    private static String baseUrl = "";
    public String label;
    private static String cloudChannel = "";
    /**
     * Server timestamp from requestTimeStamp, sent with the login form in checkLineationStatus.
     */
    private static String timeStamp;
    /**
     * safetyCode and userId come from the login reply and are also written to the runtime config
     * as safety_code and hxxd_user_id. The request methods read those keys back before each post.
     */
    private static String safetyCode;
    private static String userId;
    private static String branchNo;
    /**
     * Holds the account after encryption and percent-escaping in loadSessionParams; password below
     * is built the same way.
     */
    private static String accountContent;
    private static String password;
    private static String opStation;
    private static String mobileCode;
    private static String macAddr;
    private static String internalIp;
    private static String cpuId;
    private static String diskSerialId;
    private static String clientVersion;
    private static String safetyInfo;
    /**
     * hqTypeCode and futuExchType are set by loadContractInfo from the current stock.
     */
    private static String hqTypeCode;
    private static String futuExchType; // 期市市场类别
    private static Stock stock;
    /**
     * Last parameter map passed to saveCondition, kept so the login reply can send it again. The
     * two maps below play the same role for submitOpenPositionStopLoss and clearStopLossStrategy.
     */
    private static Map<String, String> conditionParams = new HashMap<>();
    //开仓后，设置止损
    private static Map<String, String> openStopLossParams = new HashMap<>();
    //撤销止损止盈单
    private static Map<String, String> clearStopLossParams = new HashMap<>();

    //买卖标志
    private static int entrustBs = 1;
    /**
     * entrustBs and futuresDirection are overwritten from the first untriggered order in
     * queryNoTriggerConditions and passed to onDirectionChanged.
     */
    private static int futuresDirection = 1; // 多空方向
    /**
     * Read only by the login reply to pick which request to replay. It is set by
     * setQueryOrTradeType or by a request method that got the not-logged-in error code. Any value
     * outside 1 to 5 runs the count query without raising checkCount.
     */
    private static int queryOrTradeType = 0;//1查询  2保存条件单  3保存持仓止损单  4 清空止损单  5查询未触发单数量功能
    /**
     * Counts requests replayed after login. Replays happen while it is 0 to 3, so at most four run
     * in a row. At 4 the next login runs only the count query, whose reply resets it.
     */
    private static int checkCount = 0;

    /**
     * Drops the listener and the stock. queryNoTriggerConditions then returns early until setStock
     * is called again, and saveCondition and submitOpenPositionStopLoss need a stock before they
     * build contract_code.
     */
    public static void reset() {
        listener = null;
        stock = null;
    }

    /**
     * 获取所需要的session的值
     */
    public static void loadSessionParams() {
        // Without a current session nothing is loaded and no login starts, so every field keeps
        // its earlier value.
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        if (session == null) {
            return;
        }
        branchNo = session.getBranchNo();
        // The account and the password are each encrypted with Des3Filter and stripped of line
        // breaks, and then have + and & replaced by %2B and %26, their percent-encoded forms.
        accountContent = Des3Filter.Companion.encrypt(session.getAccountContent()).replace("\n", "");
        accountContent = accountContent.replace("+", "%2B");
        accountContent = accountContent.replace("&", "%26");

        password = Des3Filter.Companion.encrypt(session.getPassword()).replace("\n", "");
        password = password.replace("+", "%2B");
        password = password.replace("&", "%26");

        opStation = buildOpStation();
        // mobile_code carries the account content unencrypted.
        mobileCode = session.getAccountContent();
        cloudChannel = HsConfiguration.getInstance().getParamConfig().getConfig("cloud_channel");
        baseUrl = HsConfiguration.getInstance().getParamConfig().getConfig("drawline_url");
        // The session MAC address is preferred, with Tool.getMacAddress as the fallback when it is
        // blank. The IP works the same way, with out_ip first and the local address as the
        // fallback.
        macAddr = session.getMacAddress();
        if (Tool.isTrimEmpty(macAddr)) {
            macAddr = Tool.getMacAddress();
        }
        internalIp = HsConfiguration.getInstance().getRuntimeConfig().getConfig("out_ip");
        if (TextUtils.isEmpty(internalIp)) {
            internalIp = Tool.getLocalIpAddress();
        }
        cpuId = "";
        diskSerialId = HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId();
        safetyInfo = "";
        clientVersion = "6.3.6.1";

        // Starts the login chain. Any replay happens once the login reply arrives, not when this
        // method returns.
        requestTimeStamp();
    }

    /**
     * 获取时间戳，接着请求划线登录
     */
    public static void requestTimeStamp() {
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }
        // A failed call or a non-success response is dropped, so no login happens and no retry is
        // scheduled.
        OkHttpUtils.get(baseUrl + "app/getTimerStamp/", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        JSONObject obj = new JSONObject(jsonStr);
                        // The timestamp must be stored before checkLineationStatus copies it into
                        // the login parameters.
                        timeStamp = obj.getString("timerStamp");
                        checkLineationStatus(baseUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Posts the login form and, on success, replays the request chosen by queryOrTradeType. It
     * needs a current session, whose trade server it reads directly, and it uses the fields filled
     * by loadSessionParams and requestTimeStamp.
     */
    public static void checkLineationStatus(final String url) throws IOException, JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("chnl", cloudChannel);
        params.put("timeStamp", timeStamp);
        params.put("branch_no", branchNo);
        params.put("account_content", accountContent);
        params.put("input_content", "1");
        params.put("password", password);
        params.put("entrust_way", "8");
        params.put("op_station", opStation);
        params.put("mobile_code", mobileCode);
        params.put("mac_addr", macAddr);
        params.put("internal_ip", internalIp);
        params.put("cpuid", cpuId);
        params.put("disk_serial_id", diskSerialId);
        params.put("client_ver", clientVersion);
        params.put("safety_info", safetyInfo);
        params.put("trade_server", Tool.formatTradeServer(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeServer()));
        params.put("entrust_safety", "0");

        params.put("mobile_code", mobileCode);

        String tradeServer = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeServer();
        String penetrating_regulation_message = HsConfiguration.getInstance().getParamConfig().getConfig("penetrating_regulation_message");
        // The config is a comma-separated list of entries, each with at least three
        // colon-separated fields: trade server, app_id and auth_code. For example, "S1:A:B,S2:C:D"
        // with trade server S2 adds app_id C and auth_code D. When several entries match, the last
        // one wins.
        if (!Tool.isEmpty(penetrating_regulation_message)) {
            String[] messageArray = penetrating_regulation_message.split(",");
            for (int i = 0; i < messageArray.length; i++) {
                String item = messageArray[i];
                String[] innerItems = item.split(":");
                if (innerItems[0].equals(tradeServer)) {
                    // The counter type picks the source of app_sys_info: "1" uses infomanager, "3"
                    // uses a stored runtime value, and any other value takes a fresh collection
                    // from HsSysInfoUtils, which also adds the integrity and abnormal-type fields.
                    String sysInfoType = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getCounterType();
                    params.put("app_id", innerItems[1]);
                    params.put("auth_code", innerItems[2]);
                    if ("1".equals(sysInfoType)) {
                        params.put("app_sys_info", infomanager.getSystemInfo(HsConfiguration.getInstance().getContext()));
                    } else if ("3".equals(sysInfoType)) {
                        params.put("app_sys_info", HsConfiguration.getInstance().getRuntimeConfig().getConfig("ctp_app_sys_info"));
                    } else {
                        HsSysInfoUtils.getInstance().collect(HsActivityManager.getInstance().getCurrentActivity());
                        params.put("app_sys_info", HsSysInfoUtils.getInstance().getSysInfo());
                        params.put("app_sys_info_integrity", HsSysInfoUtils.getInstance().getSysInfoIntegrity());
                        params.put("app_abnormal_type", HsSysInfoUtils.getInstance().getAbnormalType());
                    }
                }
            }
        }

        OkHttpUtils.post(url + "lineation/check", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        System.out.println("========hsmdb===" + jsonStr);
                        com.wellebex.common.json.JSONObject obj = new com.wellebex.common.json.JSONObject(jsonStr);
                        // success is read as a string through Boolean.valueOf, so any value other
                        // than "true" (in any letter case) counts as failure and the reply is
                        // ignored.
                        boolean isSuccess = Boolean.valueOf(obj.getString("success"));
                        if (isSuccess) {
                            String objResult = obj.optString("obj");
                            com.wellebex.common.json.JSONObject objObj = new com.wellebex.common.json.JSONObject(objResult);
                            userId = objObj.optString("user_id");
                            safetyCode = objObj.optString("safety_code");
                            HsLog.error("hsmdb", safetyCode + "_____" + userId);
                            // Stored in the runtime config so that each request method, which
                            // reads these keys, picks up the new login.
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("safety_code", safetyCode);
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("hxxd_user_id", userId);

                            System.out.println("========hsmdb==count=" + checkCount + "---queryortrade=" + queryOrTradeType);
                            // Trace: with checkCount 2 and queryOrTradeType 2, the saved
                            // conditionParams are posted again and checkCount becomes 3. If that
                            // save fails again with the not-logged-in code, the next login sees 3,
                            // replays once more and raises the count to 4.
                            if (checkCount <= 3) {
                                if (queryOrTradeType == 1) {
                                    queryNoTriggerConditions();
                                    checkCount++;
                                } else if (queryOrTradeType == 2) {
                                    saveCondition(conditionParams);
                                    checkCount++;
                                } else if (queryOrTradeType == 3) {
                                    submitOpenPositionStopLoss(openStopLossParams);
                                    checkCount++;
                                } else if (queryOrTradeType == 4) {
                                    clearStopLossStrategy(clearStopLossParams);
                                    checkCount++;
                                } else if (queryOrTradeType == 5) {
                                    queryUnTriggerStrategy();
                                    checkCount++;
                                } else {
                                    //功能以外的登录 默认走查询未触发 条件单数据
                                    queryUnTriggerStrategy();
                                }
                            } else {
                                // Reached after four replays in a row. Only the count query runs,
                                // and its reply starts the counter over.
                                queryUnTriggerStrategy();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void setListener(StockDetialDrawLineTradeListener callBack) {
        listener = callBack;
    }

    /**
     * Chooses what the next successful login replays; the accepted values are listed on the field.
     */
    public static void setQueryOrTradeType(int queryOrTradeType) {
        DrawLineTradeUtils.queryOrTradeType = queryOrTradeType;
    }

    /**
     * 查询未触发条件单
     */
    public static void queryNoTriggerConditions() {
        // Runs only with a logged-in trade session, a stock set and a loaded service root.
        // Otherwise no request is sent and the listener hears nothing.
        if (!(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn())) {
            return;
        }

        if (stock == null) {
            return;
        }
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }

        // Refreshes hqTypeCode for the current stock before it goes into the form.
        loadContractInfo(stock);

        Map<String, String> params = new HashMap<String, String>();
        // Encrypts and escapes the account from the session afresh, rather than using the cached
        // accountContent.
        params.put("account_content", Des3Filter.Companion.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getAccountContent()).replace("\n", "").replace("+", "%2B").replace("&", "%26"));
        // Only the first element of the reply array is read below.
        params.put("limit", "1");
        params.put("user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id"));
        params.put("safety_code", HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code"));
        params.put("contract_code", Tool.normalizeContractCode(stock.getCode()));
        params.put("start", "0");
        params.put("hq_type_code", hqTypeCode);

        OkHttpUtils.post(baseUrl + "lineation/noTriggerConditionQuery", params, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        //将字符串转成Json对象
                        JSONObject obj = new JSONObject(jsonStr);
                        boolean isSuccess = obj.getBoolean("success");
                        if (isSuccess) {
                            String objResult = obj.getString("obj");
                            JSONArray objectArray = new JSONArray(objResult);
                            if (objectArray.length() > 0) {
                                String amount = objectArray.optJSONObject(0).optString("amount");//手数
                                String fixedPrice = objectArray.optJSONObject(0).optString("fixed_price");//触价
                                // The direction fields are stored before the listener check, so
                                // they update even with no listener. A blank or non-numeric value
                                // throws NumberFormatException, which is caught below, and the
                                // listener calls are skipped.
                                entrustBs = Integer.parseInt(objectArray.optJSONObject(0).optString("entrust_bs"));//买卖方向
                                futuresDirection = Integer.parseInt(objectArray.optJSONObject(0).optString("futures_direction"));//多空方向
                                if (listener == null) return;
                                // A blank price or amount marks the line not ready. Otherwise the
                                // listener gets the hand count, ready state, price, direction and
                                // visibility, in that order.
                                if (fixedPrice.equals("") || Tool.isTrimEmpty(fixedPrice) || amount.equals("") || Tool.isTrimEmpty(amount)) {
                                    listener.onDrawLineReady(false);
                                } else {
                                    listener.onHandChanged(amount);
                                    listener.onDrawLineReady(true);
                                    listener.onPriceChanged(Double.parseDouble(fixedPrice));
                                    listener.onDirectionChanged(entrustBs, futuresDirection);
                                    listener.onShowLineChanged(true);
                                }
                            } else {
                                //当前无未触发单
                                if (listener != null) listener.onDrawLineReady(false);
                            }
                            // onRedraw follows both the found case and the empty case, so the view
                            // repaints after each successful query.
                            if (listener != null) listener.onRedraw();
                        } else {
                            //失败
                            if (listener != null) {
                                listener.onDrawLineReady(false);
                                listener.onRedraw();
                            }
                            // errorCode is read after the listener has been told, so a reply
                            // without it still clears the line before the exception is caught.
                            String errorCode = obj.getString("errorCode");
                            // On the not-logged-in code, the query is queued as type 1 and the
                            // login chain restarts.
                            if (errorCode.equals("-81804701")) {
                                //未登录 重新登录
                                queryOrTradeType = 1;
                                loadSessionParams();//重新获取登录
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 保存条件单
     */
    public static void saveCondition(Map<String, String> params) {
        // Needs a stock set, since contract_code is built from it. The given map is kept in
        // conditionParams and filled in place with account, login and contract fields, so a replay
        // after login overwrites those keys with fresh values.
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }
        conditionParams = params;//参数初始化

        loadContractInfo(stock);

        // user_id and safety_code are read from the runtime config, where the latest login stored
        // them.
        userId = HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id");
        safetyCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code");
        params.put("account_content", accountContent);
        params.put("user_id", userId);
        params.put("safety_code", safetyCode);
        params.put("contract_code", Tool.normalizeContractCode(stock.getCode()));
        params.put("futu_exch_type", futuExchType);
        params.put("hq_type_code", hqTypeCode);

        OkHttpUtils.post(baseUrl + "lineation/saveLineationCondition", params, new okhttp3.Callback() {

            // A transport failure shows a toast, while a non-success HTTP status shows nothing.
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = "服务器异常，请稍后重试！";
                msg.what = MSG_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        //将字符串转成Json对象
                        JSONObject obj = new JSONObject(jsonStr);
                        String isSuccess = obj.getString("success");
                        // On success, the untriggered order query runs so the drawn line reflects
                        // the saved order, and an alert confirms the save.
                        if (isSuccess.equals("true")) {
                            //成功了去查询条件单
                            queryNoTriggerConditions();
                            Message msg = new Message();
                            msg.obj = "云条件单已生成！";
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            //失败了
                            String errorCode = obj.getString("errorCode");
                            // The not-logged-in code queues the save as type 2 and restarts login.
                            // Any other code shows the server's msg in an alert.
                            if (errorCode.equals("-81804701")) {
                                //未登录 重新登录
                                queryOrTradeType = 2;
                                loadSessionParams();//重新获取登录
                            } else {
                                String error = obj.getString("msg");
                                Message msg = new Message();
                                msg.obj = error;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This contract feeds loadContractInfo and contract_code in every request method.
     */
    public static void setStock(Stock stock) {
        DrawLineTradeUtils.stock = stock;
    }


    /**
     * 开仓后，设置止损单
     */
    public static void submitOpenPositionStopLoss(Map<String, String> params) {
        // Works like saveCondition, but keeps its map for replay type 3 and reports through
        // MSG_STOP_LOSS alerts.
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }
        openStopLossParams = params;

        loadContractInfo(stock);
        userId = HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id");
        safetyCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code");
        params.put("account_content", accountContent);
        params.put("user_id", userId);
        params.put("safety_code", safetyCode);
        params.put("contract_code", Tool.normalizeContractCode(stock.getCode()));
        params.put("futu_exch_type", futuExchType);
        // today_open_flag is "1" only for exchange types F3 and F5, and "0" otherwise. An empty
        // exchange type, as when the code lookup fails, gives "0".
        boolean isToDay = "F3".equals(futuExchType) || "F5".equals(futuExchType);
        params.put("today_open_flag", isToDay ? "1" : "0");
        params.put("hq_type_code", hqTypeCode);
        OkHttpUtils.post(baseUrl + "trade/openPositionThenStopLoss", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = "服务器异常，请稍后重试！";
                msg.what = MSG_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        //将字符串转成Json对象
                        JSONObject obj = new JSONObject(jsonStr);
                        String isSuccess = obj.getString("success");
                        if (isSuccess.equals("true")) {
                            //成功了去查询条件单
                            queryNoTriggerConditions();
                            Message msg = new Message();
                            msg.obj = "止损单已生成！";
                            msg.what = MSG_STOP_LOSS;
                            handler.sendMessage(msg);
                        } else {
                            //失败了
                            String errorCode = obj.getString("errorCode");
                            if (errorCode.equals("-81804701")) {
                                //未登录 重新登录
                                queryOrTradeType = 3;
                                loadSessionParams();//重新获取登录
                            } else {
                                String error = obj.getString("msg");
                                Message msg = new Message();
                                msg.obj = error;
                                msg.what = MSG_STOP_LOSS;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 查询有效条件单/止损单数量
     */
    public static void queryUnTriggerStrategy() {
        // Counts the active condition and stop orders, and when the count is not "0" shows it as a
        // toast. It needs no stock.
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }

        userId = HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id");
        safetyCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("safety_code", safetyCode);
        params.put("ymd_status", "1,2");
        params.put("ymd_type", "1,2,3,4,5");

        OkHttpUtils.post(baseUrl + "trade/unTriggerStrategyQuery", params, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Past the replay limit this reply starts the counter over and starts no new login.
                boolean canRelogin = checkCount <= 3;
                // Example: after four replays checkCount is 4, so canRelogin is false and the
                // counter returns to 0. A not-logged-in reply here then does not restart login.
                // The reset comes before the response is checked, so it also happens on an HTTP
                // error.
                if (!canRelogin) {
                    checkCount = 0;
                }
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        //将字符串转成Json对象
                        JSONObject obj = new JSONObject(jsonStr);
                        String isSuccess = obj.getString("success");
                        if (isSuccess.equals("true")) {
                            JSONObject objResult = obj.getJSONObject("obj");
                            String result = objResult.getString("count");
                            if (!"0".equals(result)) {
                                String notice = "有" + result + "条有效运行的条件单/止盈止损单";
                                Message msg = new Message();
                                msg.obj = notice;
                                msg.what = MSG_TRIGGER_NOTICE;
                                // Delivered at uptimeMillis plus 600, so the toast appears about
                                // 600 ms after the reply is parsed.
                                handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 600);
                            }
                        } else {
                            String errorCode = obj.getString("errorCode");
                            if (errorCode.equals("-81804701") && canRelogin) {
                                //未登录 重新登录
                                queryOrTradeType = 5;
                                loadSessionParams();//重新获取登录
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 清空持仓止损单
     */
    public static void clearStopLossStrategy(Map<String, String> params) {
        // Runs only when the is_clear_stoploss_strategy config is true and the service root is
        // loaded. The map is kept for replay type 4.
        if (!(HsConfiguration.getInstance().getParamConfig().getBoolean("is_clear_stoploss_strategy"))) {
            return;
        }
        if (Tool.isTrimEmpty(baseUrl)) {
            return;
        }
        clearStopLossParams = params;
        // Called for its exchange and type fields, which this request does not send; a null stock
        // is accepted here.
        loadContractInfo(stock);
        userId = HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id");
        safetyCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code");
        params.put("account_content", accountContent);
        params.put("user_id", userId);
        params.put("safety_code", safetyCode);

        OkHttpUtils.post(baseUrl + "trade/clearStopLossStrategy", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        HsLog.error("hsmdb", jsonStr);
                        //将字符串转成Json对象
                        JSONObject obj = new JSONObject(jsonStr);
                        String isSuccess = obj.getString("success");
                        if (isSuccess.equals("true")) {
                            // The result is only logged; no listener call or handler message
                            // follows.
                            HsLog.error("hsmdb", "撤销止损/盈单成功");
                        } else {
                            String errorCode = obj.getString("errorCode");
                            if (errorCode.equals("-81804701")) {
                                //未登录 重新登录
                                queryOrTradeType = 4;
                                loadSessionParams();//重新获取登录
                            } else {
                                HsLog.error("hsmdb", "撤销止损/盈单报错" + obj.getString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 加载合约信息
     *
     * @param stock 当前合约
     */
    private static void loadContractInfo(Stock stock) {

        if (stock == null)
            return;

        String contractCode = Tool.normalizeContractCode(stock.getCode());

        HsLog.error(contractCode);
        // Without a code message, the exchange type becomes an empty string rather than keeping
        // the previous contract's value.
        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);

        if (codeMessage != null) {
            futuExchType = codeMessage.getExchangeType();// 期市交易所代码
            futuExchType = Tool.normalizeExchangeType(futuExchType);
        } else {
            futuExchType = "";
        }

        hqTypeCode = stock.getmCodeInfoNew().getStockTypeCode();
        // Needs code info on the stock. The code keeps only the part before the first dot, so
        // "ABC.XY" becomes "ABC", and a code without a dot stays whole.
        hqTypeCode = hqTypeCode.split("[.]")[0];

    }


    /**
     * 拼接操作站点信息，各项以分号分隔，末尾为MD
     *
     * @return 操作站点
     */
    private static String buildOpStation() {
        // Appends each non-empty item followed by a semicolon, then the fixed "MD". With IP I, MAC
        // M, no CPU id and disk id D, the result is "I;M;D;MD"; with no items at all it is just
        // "MD".
        String opStation = "";
        String intranetIP = HsConfiguration.getInstance().getRuntimeConfig().getConfig("out_ip");
        if (TextUtils.isEmpty(intranetIP)) {
            intranetIP = Tool.getLocalIpAddress();
        }
        if (!TextUtils.isEmpty(intranetIP)) {
            opStation = opStation + intranetIP + ";";
        }
        String macAddress = Tool.getMacAddress();
        // Falls back to getHardwareMacAddress when getMacAddress gives nothing.
        if (Tool.isEmpty(macAddress)) {
            macAddress = Tool.getHardwareMacAddress();
        }

        if (!TextUtils.isEmpty(macAddress)) {
            opStation = opStation + macAddress + ";";
        }

        /**
         * CPU_ID
         */
        String cpu = HsConfiguration.getInstance().getRuntimeConfig().getCpuId();

        if (!TextUtils.isEmpty(cpu)) {
            opStation = opStation + cpu + ";";

        }

        /**
         * 磁盘序列号
         */
        String diskSerialId = HsConfiguration.getInstance().getRuntimeConfig().getDiskSerialId();
        if (!TextUtils.isEmpty(diskSerialId)) {
            opStation = opStation + diskSerialId + ";";

        }
        opStation = opStation + "MD";
        return opStation;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that first initialises this class. All handling is skipped when no current activity is
     * known.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (HsActivityManager.getInstance().getCurrentActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String text = msg.obj.toString();
                    AlertTools.showMessage(HsActivityManager.getInstance().getCurrentActivity(), text);
                    break;
                case MSG_STOP_LOSS:
                    String stopLoss = msg.obj.toString();
                    AlertTools.showMessage(HsActivityManager.getInstance().getCurrentActivity(), stopLoss);
                    break;
                case MSG_ERROR:
                // A toast goes to the current activity if it is still alive, otherwise to the top
                // activity. If neither is usable, the text is dropped.
                case MSG_TRIGGER_NOTICE:
                    final String trigText = msg.obj.toString();
                    final Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && !activity.isFinishing() && !Tool.isActivityDestroyed(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastTools.showToast(activity, trigText);
                            }
                        });
                    } else {
                        final Activity topActivity = Tool.getTopActivity();
                        if (topActivity != null && !topActivity.isFinishing()) {
                            topActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastTools.showToast(topActivity, trigText);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the replay counter back to 0, so up to four more replays are allowed.
     */
    public static void resetCheckCount() {
        checkCount = 0;
    }
}
