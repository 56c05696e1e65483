/*
 * Restores a saved phone login and then registers this device's push alias and tags. restoreLogin
 * reads the auto-login flag and credentials, then runs loginRunnable on a new thread, which posts
 * the login. On success the access token is stored, registerClient looks up the app client account
 * and profile, and requestOpenInfo fetches open-account data. registerClient ends by posting to
 * uiHandler on the main thread, which notifies the listener and, when the message center is shown,
 * starts a chain: client subscriptions, then message types, then aliasHandler merges both into a
 * tag set and passes it with the client id as alias to HsPushProxy. State is shared through the
 * singleton's fields and the runtime configuration.
 */
package com.wellebex.business.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.inter.UnPushMsgListener;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONArray;
import com.wellebex.common.json.JSONException;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.ChannelUtil;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.main.control.messagecenter.model.MessageCerterMsgTypeDate;
import com.wellebex.main.control.messagecenter.model.MessageCerterSetttingData;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.HsTagAliasCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 免推送消息推送注册工具类
 **/
public class UnPushMsgUtils {
    /**
     * Message code for aliasHandler that sends the tag set with the alias carried in msg.obj; what
     * 0 on the same handler starts the merge instead.
     */
    public static final int MSG_SET_ALIAS = 1001;
    public static final int MSG_RESERVED = 1002;
    private Bitmap bitmap;
    private Bitmap secondBitmap;
    private UnPushMsgListener listener;
    private TablePacket tablePacket;
    private static UnPushMsgUtils instance;
    /**
     * macCode is first read from config in restoreLogin and later recomputed by requestOpenInfo;
     * channel's starting value is replaced there by Tool.getChannelId().
     */
    private String mobileTel, macKey = "YOUR_MAC_KEY", password, macCode, telephone, channel = "tzyjqhysb";
    private String tempValue;
    private BindAccountModel bindAccountModel;
    private BindAccountModel tempBindAccountModel;
    private String friendsRecommendedUrl = "", openInfoData = "";
    /**
     * Reset to empty at the start of registerClient and filled from the first entry of the
     * client-info reply; an empty appClientId is what uiHandler reports as a failed check.
     */
    private String appClientId = "", fundAccount = "", clientName = "", idNo = "";
    //绑定账户集合
    private List<BindAccountModel> bindAccountList = new ArrayList<BindAccountModel>();
    /**
     * 1 while auto-login is on, 0 otherwise; restoreLogin only logs in when it is 1, and a refused
     * login sets it back to 0.
     */
    private int loginType = 0;
    /**
     * Subscriptions of this client, filled by requestClientSubscribe; each entry carries is_push,
     * which syncSubscribe reads.
     */
    private List<MessageCerterMsgTypeDate> msgTypeList = new ArrayList<MessageCerterMsgTypeDate>();
    /**
     * Sub-type ids that become push tags, rebuilt from scratch by each syncSubscribe call.
     */
    private List<String> subTypeList = new ArrayList<String>();
    /**
     * Message types from requestMsgTypes, cleared and refilled on each reply that parses as an
     * array.
     */
    private List<MessageCerterSetttingData> settingDataList = new ArrayList<MessageCerterSetttingData>();

    private UnPushMsgUtils(){}

    /**
     * Lazily creates the single instance on first call; every caller shares its fields, listener
     * and handlers.
     */
    public static UnPushMsgUtils getInstance(){
        if(instance == null){
            instance = new UnPushMsgUtils();
        }
        return instance;
    }

    /**
     * 恢复登陆状态
     */
    public void restoreLogin(){
        // Only the exact text "true" turns auto-login on; a missing or other value leaves
        // loginType 0 and no request is sent.
        if ("true" .equals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_auto_login"))) {
            setLoginType(1);
        } else {
            setLoginType(0);
        }
        if(getLoginType() == 1){
            try{
                mobileTel = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_telephone");
                password = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_password");
                DBUtils dbUtils = DBUtils.getInstance(HsConfiguration.getInstance().getContext());
                // A password still in the runtime config is moved to DBUtils: blanked in the
                // config, then inserted or updated depending on whether a row already exists. The
                // next step always reads it back from DBUtils, so a previously stored password is
                // used when the config one is empty.
                if(!Tool.isEmpty(password)){
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password",  "");
                    if(dbUtils.getValue("user_password") == null){
                        dbUtils.insertValue("user_password", password, "");
                    }else{
                        dbUtils.updateValue("user_password", password, "");
                    }
                }
                password = dbUtils.getValue("user_password");
                macCode = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_maccode");
                // The network login runs off the calling thread; an exception while reading config
                // is printed and no login is tried.
                new Thread(loginRunnable).start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //登陆得消息
    String loginMessage = null;

    /**
     * Posts mobile_tel, password, channel and op_station to USER_LOGIN and branches on the reply:
     * success stores the token and starts the follow-up requests, a refused login wipes the saved
     * session, and network or JSON errors only tell the listener the login failed.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // each login starts without the message of an earlier success: a failure reports none
            loginMessage = null;
            try {
                // The phone number is copied before the request so the callback passes on the
                // value that was sent, even if mobileTel changes meanwhile.
                String tmpMobileTel = mobileTel;
                String url = ServerAddr.USER_LOGIN;
                // With person_center_need_encryption set to "true" the password field itself is
                // replaced by its AES form, and that form is what gets sent.
                if ("true" .equals(HsConfiguration.getInstance().getParamConfig().getConfig("person_center_need_encryption"))) {
                    try {
                        password=AES128CBCNoPaddingCrptUtil.encrypt(password);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // pwd is both the value posted here and the one handed to registerClient on
                // success.
                String pwd = password;
                Map<String, String> params = new HashMap<String, String>(5);
                params.put("mobile_tel", tmpMobileTel);
                try {
                    AES128CBCNoPaddingCrptUtil.encrypt(pwd);
                } catch (Exception e1) {

                }

                String op_station ="{\"terminal_platform\":\"6.3.6.1\",\"terminal_device\":\"Android\"}";

                JSONObject node=new JSONObject(op_station);
                params.put("password", pwd);
                params.put("op_station", node.toString());
                params.put("channel", Tool.getChannelId());
                params.put("op_station", Tool.getOpStation());
                OkHttpUtils.post(url, params, new FailureCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        Tool.showToast("网络异常,请检查网络!");
                        // A network failure tells the listener but keeps the saved credentials and
                        // auto-login flag, unlike a refused login.
                        if (listener != null) {
                            listener.onLoginStateChanged(false);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                String body = response.body().string();
                                JSONObject json = new JSONObject(body);
                                // client_id from the login reply keys the later lookups; the token
                                // is stored under the key access_tokrn, which registerClient reads
                                // back for its access_token header.
                                String client_id = json.optString("client_id");
                                String access_token = json.optString("access_token");
                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("access_tokrn", access_token);
                                UserLogUtils.getInstance().writeLog("用户中心token更新成功");
                                // registerClient and requestOpenInfo are both asynchronous and not
                                // ordered against each other.
                                registerClient(client_id,tmpMobileTel,pwd);
                                // 获取推荐页面开户信息
                                requestOpenInfo();
                            } else {
                                // A refused login shows the server's error_info if present, else a
                                // generic toast, and then clears the saved session.
                                String error_info = new JSONObject(response.body().string()).optString("error_info");
                                if (Tool.isEmpty(error_info)) {
                                    Tool.showToast("登录失败!");
                                } else {
                                    Tool.showToast(error_info);
                                }
                                //清空自动登录
                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", null);
                                // loginMessage was reset to null at the start of this run, so
                                // uiHandler skips onLoginSuccess but still runs its message-center
                                // and check steps.
                                Message msg=new Message();
                                msg.obj=loginMessage;
                                uiHandler.sendMessage(msg);
                                // clearLoginInfo blanks user_password in the runtime config; the
                                // copy kept in DBUtils is not touched here.
                                clearLoginInfo();
                                bindAccountList = null;
                                tempBindAccountModel = null;
                                bindAccountModel = null;
                                if(listener != null){
                                    listener.onLoginStateChanged(false);
                                }
                                // Auto-login ends up as the text "false", after first being set to
                                // null above, so the next restoreLogin will not log in.
                                setLoginType(0);
                                //清空自动登录
                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
                                setTempValue("");
                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
                                tablePacket = null;
                            }
                        } catch (JSONException e) {
                            // A JSON parse failure in either branch only reports a failed login;
                            // any state already written is left as it is.
                            if (listener != null) {
                                listener.onLoginStateChanged(false);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Drops the cached bitmaps and nick name and blanks the stored head image, password and
     * registered flag before calling clearUserInfo on the runtime config.
     */
    protected void clearLoginInfo() {
        setSecondBitmap((Bitmap)null);
        setBitmap(null);
        setTempValue("");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
        HsConfiguration.getInstance().getRuntimeConfig().clearUserInfo();
    }

    /**
     * 用Volley获取推荐页面开户信息
     */
    private void requestOpenInfo() {
        telephone = HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone();
        channel = Tool.getChannelId();
        // The mac code is computed over a string that contains the mac key, while the URL below
        // carries only the resulting macCode, so the key itself is not sent.
        macCode = Tool.getMacCode("telephone=" + telephone + "&channel=" + channel + "&khbs=jobcode&mackey=" + macKey);
        friendsRecommendedUrl = HsConfiguration.getInstance().getParamConfig().getConfig("friends_recommended_url");
        // Without a configured friends_recommended_url the request is skipped, but telephone,
        // channel and macCode have already been updated.
        if(Tool.isEmpty(friendsRecommendedUrl)){
            return;
        }
        String url = friendsRecommendedUrl + "getOpenInfo?";
        channel = Tool.getChannelId();
        url += "telephone=" + telephone + "&channel=" + channel + "&khbs=jobcode&macCode=" + macCode;
        // With a null request body this JsonObjectRequest is a GET. The data field of the reply
        // goes to ChannelUtil.setChannel; a missing field or a Volley error is ignored.
        JsonObjectRequest mReqVolleyJson = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject jsonObject) {
                try {
                    openInfoData = jsonObject.getString("data");
                    ChannelUtil.setChannel(openInfoData);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VolleyUtils.getInstance().init(HsConfiguration.getInstance().getContext()).addRequest(mReqVolleyJson);
    }

    /**
     * Bound to the main looper, so listener callbacks from here run on the UI thread. It is
     * reached after registerClient finishes and after a refused login; in both cases onCheckResult
     * reports whether appClientId is non-empty, e.g. "" gives false.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj!=null&&listener!=null){
                listener.onLoginSuccess();
            }
            // Only the exact value "Y" starts the subscription chain that ends in setting the push
            // alias and tags.
            if("Y".equals(HsConfiguration.getInstance().getParamConfig().getConfig("home_message_center_show"))){
                //获取订阅类型
                requestClientSubscribe();
            }

            if("".equals(appClientId)) {
                if(listener!=null)
                    listener.onCheckResult(false);
            }else {
                if(listener!=null)
                    listener.onCheckResult(true);
            }
        }
    };

    /**
     * 客户下开户信息查询
     * @param client_id
     */
    private void registerClient(final String client_id, final String mobileTel, final String password) {
        // Clearing the account fields first means a failed or empty lookup leaves them empty
        // rather than holding the previous client's values.
        appClientId = "";
        fundAccount = "";
        clientName = "";
        idNo = "";

        HashMap<String, String> param=new HashMap<String, String>(5){
            {
                put("client_id", client_id);
                put("app_type", "115");
                put("mobile_tel", mobileTel);
            }
        };
        HashMap<String, String> header = new HashMap<String, String>() {
            {
                put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
            }
        };
        // On a network failure only a toast is shown; this method posts no message to uiHandler on
        // that path, so no onCheckResult follows from it.
        OkHttpUtils.get(ServerAddr.APP_CLIENT_INFO, param, header, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    if (body != null && !"" .equals(body)) {
                        // client_id2 keeps the login's client_id; the profile query, the
                        // subscription query and the push alias all read it from here.
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id2", client_id);
                        HashMap<String, String> params = new HashMap<String, String>( 5) {
                            {
                                put("client_id",HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
                            }
                        };
                        HashMap<String, String> header = new HashMap<String, String>() {
                            {
                                put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
                            }
                        };
                        // The profile query runs alongside the parsing below, so uiHandler may run
                        // before the head image and nick name are stored.
                        OkHttpUtils.get(ServerAddr.QUERY_USER_INFO, params, header, new FailureCallback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                super.onFailure(call, e);
                                Tool.showToast("网络异常,请检查网络!");
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String body = response.body().string();
                                    if (body != null && !"" .equals(body)) {
                                        try {
                                            JSONObject json = new JSONObject(body);
                                            // A field whose value reads as the text "null" is
                                            // skipped so it does not overwrite the stored image or
                                            // nick name.
                                            if(!"null" .equals(json.optString("head_img_url"))){
                                                HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", json.optString("head_img_url"));
                                            }
                                            if(!"null" .equals(json.optString("nick_name"))){
                                                setTempValue(json.optString("nick_name"));
                                            }
                                            // is_registed becomes "true" only when the profile
                                            // body parsed as JSON.
                                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Tool.showToast("头像查询失败！");
                                }
                                super.onResponse(call, response);
                            }
                        });
                        try {
                            // The reply is read as an array and only its first entry is used. For
                            // [{"app_client_id":"A1",...}] appClientId becomes "A1"; an empty
                            // array or unparsable body leaves all four fields empty.
                            JSONArray jsonArray = new JSONArray(body);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                appClientId = jsonObject.optString("app_client_id");
                                fundAccount = jsonObject.optString("fund_account");
                                clientName = jsonObject.optString("client_name");
                                idNo = jsonObject.optString("id_no");
                            }
                        } catch (JSONException e1) {
                        }
                    } else {
                        appClientId = "";
                    }
                } else {
                    appClientId = "";
                }
                // Every response path, successful or not, sets loginMessage non-null and stores
                // appClientId as client_id, so uiHandler reports onLoginSuccess here and leaves
                // the outcome to onCheckResult.
                loginMessage="";
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id", appClientId);
                Message msg=new Message();
                msg.obj=loginMessage;
                uiHandler.sendMessage(msg);
                super.onResponse(call, response);
            }
        });
    }

    /**
     * 通过okHttp获取消息类型和消息子类型
     */
    private void requestMsgTypes() {
        // The flag tzyj_operation_managercenter_type_for20 switches to the alternative endpoint;
        // the same flag picks the endpoint in requestClientSubscribe.
        String url = ServerAddr.MESSAGE_SERVER + "/msg/type/query";
        if(HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")){
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/queryMsgType";
        }
        Map<String, String> params = new HashMap<String, String>(5);
        params.put("show_flag", "1");
        params.put("channel", ControlToolUtils.getChannel());
        OkHttpUtils.get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    try {
                        JSONArray result = new JSONArray(str);
                        // The list is cleared only once the reply parsed as an array, so a failed
                        // request keeps the previous types.
                        settingDataList.clear();
                        for (int i=0;i<result.length();i++){
                            com.wellebex.common.json.JSONObject object = (com.wellebex.common.json.JSONObject)result.get(i);
                            String msg_type = object.optString("msg_type");
                            String msg_sub_type = object.optString("msg_sub_type");
                            String msg_type_name = object.optString("msg_type_name");
                            String set_flag = object.optString("set_flag");
                            MessageCerterSetttingData itemData = new MessageCerterSetttingData(msg_type, msg_sub_type, msg_type_name, set_flag);
                            settingDataList.add(itemData);
                        }
                        // Message 0 hands off to aliasHandler, which runs syncSubscribe on the
                        // main thread using the subscriptions read earlier.
                        aliasHandler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The response is closed on every reply, whether or not it was successful or
                // parsed.
                response.close();
            }
        });
    }


    /**
    *
    * 从集合中删除子类型id
    **/
    private void syncSubscribe(List<MessageCerterMsgTypeDate> list) {
        // Starts from every setting sub type except "0" and removes those the client has switched
        // off. Example: settings with sub types A, B and 0 plus a subscription B with is_push "0"
        // give [A]; a sub type with no subscription entry stays in.
        subTypeList.clear();
        for(int i=0;i<settingDataList.size();i++){
            if(!"0".equals(settingDataList.get(i).getMsg_sub_type())){
                subTypeList.add(settingDataList.get(i).getMsg_sub_type());
            }
            for(int j=0;j<list.size();j++){
                if((settingDataList.get(i).getMsg_sub_type()).equals(list.get(j).getMsg_sub_type())){
                    if("0".equals(list.get(j).getIs_push())){
                        subTypeList.remove(settingDataList.get(i).getMsg_sub_type());
                    }
                }
            }
        }
        // The alias is client_id2, the login's client_id, sent with MSG_SET_ALIAS so the tags are
        // applied on the main thread.
        aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2")));
    }

    /**
     * 通过okHttp获取客户订阅的消息类型列表
     */
    private void requestClientSubscribe() {
        // Same flag as in requestMsgTypes; the alternative endpoint is used when it is on.
        String url = ServerAddr.MESSAGE_SERVER + "/msg/type/client/query";
        if(HsConfiguration.getInstance().getParamConfig().getBoolean("tzyj_operation_managercenter_type_for20")){
            url = ServerAddr.MESSAGE_SERVER + "/msg/v/queryUnPushMsgTypeSubscribe";
        }
        Map<String, String> params = new HashMap<String, String>(5);
        params.put("push_user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("channel",ControlToolUtils.getChannel());
        OkHttpUtils.get(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // msgTypeList is emptied on every response, even an unsuccessful one, and the
                // chain stops there unless the reply parses as an array.
                msgTypeList.clear();
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    try {
                        JSONArray result = new JSONArray(str);
                        for (int i=0;i<result.length();i++){
                            com.wellebex.common.json.JSONObject object = (com.wellebex.common.json.JSONObject)result.get(i);
                            String msg_type = object.optString("msg_type");
                            String msg_sub_type = object.optString("msg_sub_type");
                            String is_order = object.optString("is_order");
                            String is_push = object.optString("is_push");
                            MessageCerterMsgTypeDate itemData = new MessageCerterMsgTypeDate(msg_type, msg_sub_type, is_order, is_push);
                            msgTypeList.add(itemData);
                        }
                        // The same "Y" check as in uiHandler; message types are fetched only after
                        // subscriptions are in, since syncSubscribe needs both lists.
                        if("Y".equals(HsConfiguration.getInstance().getParamConfig().getConfig("home_message_center_show"))) {
                            requestMsgTypes();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        });
    }

    /**
     * 处理 消息类型别名
     */
    private Handler aliasHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Splits the work in two steps, merge then push call, both run on the main thread
            // after the background replies.
            switch (msg.what) {
                case 0:
                    syncSubscribe(msgTypeList);
                    break;
                case MSG_SET_ALIAS:
                    // A HashSet drops repeated sub types, so each tag is passed once.
                    Set<String> tagSet = new HashSet<>();
                    for(int i=0;i < subTypeList.size();i++){
                        tagSet.add(subTypeList.get(i));
                    }
                    // msg.obj carries the alias: client_id2 from syncSubscribe, or the alias
                    // handed back by a retry.
                    HsPushProxy.setAliasAndTags(HsConfiguration.getInstance().getContext(), (String) msg.obj, tagSet, aliasCallback);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     *
     * 监听 消息类型别名回调
     **/
    private final HsTagAliasCallback aliasCallback = new HsTagAliasCallback() {

        @Override
        public
        void onTagAliasResult(int code, String alias, Set<String> tags) {
            // Code 0 and codes other than 6002 end here; only 6002 is retried, after 1000 * 60 =
            // 60000 ms, and only when the network is available at callback time. The retry reuses
            // the returned alias but rebuilds tags from the current subTypeList.
            if (code == 0) {
            } else if (code == 6002) {
                if (Tool.isNetworkAvailable(HsConfiguration.getInstance().getContext())) {
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                }
            } else {
            }
        }
    };

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public void setSecondBitmap(Bitmap secondBitmap) {
        this.secondBitmap = secondBitmap;
    }

    /**
     * Holds one listener; a new call replaces the old one, and null turns all callbacks off since
     * each call site checks for null.
     */
    public void setListener(UnPushMsgListener listener) {
        this.listener = listener;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Holds the nick name from the profile query; set to "" when a session is cleared.
     */
    public String getTempValue() {
        return tempValue;
    }

    public void setTempValue(String tempValue) {
        this.tempValue = tempValue;
    }

    /**
     * Empty until registerClient finds an account; uiHandler turns empty into
     * onCheckResult(false).
     */
    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public void setFundAccount(String fundAccount) {
        this.fundAccount = fundAccount;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
}
