/*
 * Shows and edits the signed-in user's profile. It loads profile fields from the user-info
 * service, masks and renders them, and lets the user edit the nickname, name, ID number and
 * address through a text dialog. It also replaces the avatar with a camera or gallery image.
 * Network callbacks run off the main thread; they store results in instance fields, in shared
 * static state (MyUserInfoYA.bindAccountList, BindAccountconfig.currentBindAccount) and in runtime
 * config keys, then hand UI work to uiHandler, bindHandler, headHandler, mainHandler or
 * runOnUiThread. The avatar path runs from picker or camera through onActivityResult, then
 * uploadRunnable on a worker thread, then getImageStr on the main thread, compression, a base64
 * upload and a profile re-query whose new image URL headHandler loads. On resume, the "yaqhhq"
 * channel re-reads its bound-account state and starts the bind, advisor and risk-level refreshes,
 * while "tzyjhyqh" only queries bind status.
 */
package com.wellebex.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.IntentTools;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.UserLogoutEvent;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.userinfo.MyUserInfoYA;
import com.wellebex.main.model.UserInfoBean;
import com.wellebex.permission.IPermissionsCallback;
import com.wellebex.permission.PermissionUtils;
import com.wellebex.widget.dialog.CustomDialog;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.widget.toast.HsToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Acts as the click listener for the rows registered in onWellebexInitPage; onClick dispatches on
 * the clicked view's id.
 */
public class NewPersonalInformationActivity extends AbstractBaseActivity implements View.OnClickListener{

    /**
     * Row containers looked up in onWellebexInitPage; only the ones given this activity as
     * listener there reach onClick.
     */
    private RelativeLayout avatarLayout, nicknameLayout, phoneLayout, baseInfoLayout,riskLevelLayout, passwordLayout, nameLayout, genderLayout, birthLayout, idCardLayout, addressLayout,bindLayout, wealthLayout;
    /**
     * headImageUrl starts as the server avatar URL filled by postData, and getImageStr later
     * overwrites it with the local path of the image being uploaded.
     */
    private String headImageUrl = "",nickName = "";
    /**
     * Filled by postData from the runtime "user_telephone" config rather than from the profile
     * response; uiHandler masks it before display.
     */
    private String phone ="";
    private String clientName = "";
    private String  gender = "";
    private String  birthday = "";
    /**
     * Also replaced locally by setData after a successful ID update, where its length drives the
     * gender and birth labels.
     */
    private String  idNo = "";
    private String  nationality = "";
    /**
     * Held as a plain View; shown only when the "is_show_logoff" param config flag is true.
     */
    private View logOffLayout;
    private ImageView avatarImage,intoPersonIcon;
    private TextView nicknameText, phoneText, nameText, genderText, wealthServiceText,birthText, idCardText, addressText;
    private TextView bindText,noBindText,riskText;
    /**
     * Created with the activity on the main thread, so posted runnables run there; OkHttp
     * callbacks and the upload thread use it to reach the UI.
     */
    private Handler mainHandler = new Handler();
    /**
     * Filled on the main thread from the wealth-commissioner response; advisorName is what
     * wealthServiceText shows.
     */
    private String advisorUserId = "",advisorName = "";
    /**
     * Set only by queryBindStatus: true for an empty response array, false for a non-empty one.
     * onClick passes it as the "isBind" extra, so it stays true until a response arrives.
     */
    private boolean isBound = true;

    /**
     * Message what 1, sent by postData once the profile fields are filled, copies those fields
     * into the labels on the main thread; other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                // With no avatar URL the default icon is used, the blue variant when
                // "app_theme_style" is "1".
                if (Tool.isEmpty(headImageUrl)) {
                    if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {

                        avatarImage.setImageResource(R.drawable.am_grzx_icon_03_blue);
                    } else {
                        avatarImage.setImageResource(R.drawable.am_grzx_icon_03);
                    }
                } else {
                    // 设置圆形头像背景图
                    if (headImageUrl.startsWith("http://") || headImageUrl.startsWith("https://")){
                        // No load starts while the activity is finishing; a URL that is not http
                        // or https, such as a local path, leaves the current image in place.
                        if (!NewPersonalInformationActivity.this.isFinishing()){
                            Glide.with(NewPersonalInformationActivity.this).asBitmap()
                                    .load(headImageUrl)
                                    .placeholder(R.drawable.am_grzx_icon_03)
                                    .centerCrop()
                                    .into(new BitmapImageViewTarget(avatarImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        // A null or recycled bitmap cannot be drawn, so the view
                                        // keeps its placeholder.
                                        if (resource == null || resource.isRecycled()) {
                                            return;
                                        }
                                        // The copy gives RoundedBitmapDrawable its own mutable
                                        // ARGB_8888 bitmap instead of the one Glide delivered;
                                        // setCircular then clips it to a circle.
                                        Bitmap avatarCopy=resource.copy(Bitmap.Config.ARGB_8888,true);
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), avatarCopy);
                                            circularBitmapDrawable.setCircular(true);
                                            avatarImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        }

                    }
                }

                //昵称
                if(Tool.isEmpty(nickName)){
                    // An empty nickname shows the literal word for nickname as a placeholder.
                    nicknameText.setText("昵称");
                } else {
                    nicknameText.setText(nickName);
                }

                // 手机号
                if (Tool.isEmpty(phone)){
                    phoneText.setText("未设置");
                }else{
                    // An 11-character number keeps its first 3 and last 4 characters, so
                    // 13812345678 shows as 138****5678.
                    if (phone.length() == 11){
                        phoneText.setText(phone.substring(0,3) + "****" + phone.substring(7));
                    } else if (phone.length() == 14 && phone.startsWith("+86")){
                        phoneText.setText(phone.substring(0,6) + "****" + phone.substring(10));
                    } else{
                        phoneText.setText(phone);
                    }
                }

                //姓名
                if(Tool.isEmpty(clientName)) {
                    nameText.setText("未设置");
                }else {
                    nameText.setText(clientName);
                }
                //地址
                if(!Tool.isEmpty(nationality)){
                    addressText.setText(nationality);
                }
                //身份证
                if(Tool.isEmpty(idNo)){
                    idCardText.setText("未设置");
                }else{
                    idCardText.setText(idNo);
                }
            }
        }
    };

    /**
     * Created and shown in onActivityResult before the upload thread starts, and dismissed along
     * the upload path when it ends or fails.
     */
    Dialog progressDialog;
    /**
     * Runs on a new thread started by onActivityResult. It resolves the first selected URI to a
     * path and hands it to getHttpBitmap. Any exception while doing so dismisses the progress
     * dialog and posts a picture-not-found toast to the main thread. With no URIs it only
     * dismisses the dialog, which is what happens after a cancelled pick.
     */
    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (uploadUris != null &&  uploadUris.length > 0) {
                // Logs a millisecond timestamp at error level to mark the upload start; later
                // steps log similar marks for timing.
                HsLog.error("time开始q：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                try {
                    String realPath = getRealPathFromUri(NewPersonalInformationActivity.this, uploadUris[0]);
                    getHttpBitmap(realPath);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HsToast.makeText(NewPersonalInformationActivity.this, "找不到所选图片，请重新选择本地图片！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } else {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        // Inflates the page into the base activity's main container returned by getMainLayout.
        View.inflate(context, R.layout.newpersonalinfor_layout, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        // Lets content extend behind the status bar and asks for dark status-bar icons, which the
        // platform honours from API 23.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        avatarImage = (ImageView) findViewById(R.id.userimg);
        nicknameText = (TextView) findViewById(R.id.username);
        phoneText = (TextView) findViewById(R.id.useraccount);

        nameText = (TextView) findViewById(R.id.userxm);
        genderText = (TextView) findViewById(R.id.userxb);
        birthText = (TextView) findViewById(R.id.userbrith);
        idCardText = (TextView) findViewById(R.id.usercrdent);
        addressText = (TextView) findViewById(R.id.userin);
        bindText = (TextView) findViewById(R.id.myinfo_user_bind_tv);
        riskText = (TextView) findViewById(R.id.myinfo_user_risk_tv);
        wealthServiceText = findViewById(R.id.myinfo_user_wealth_service_tv);

        avatarLayout = (RelativeLayout) findViewById(R.id.userimglayout);
        nicknameLayout= (RelativeLayout) findViewById(R.id.usernamelayout);
        phoneLayout = (RelativeLayout) findViewById(R.id.useraccountlayout);
        baseInfoLayout = (RelativeLayout) findViewById(R.id.person_base_information);
        riskLevelLayout = (RelativeLayout) findViewById(R.id.rl_risk_level);
        passwordLayout = (RelativeLayout) findViewById(R.id.password_modify);
        nameLayout= (RelativeLayout) findViewById(R.id.userxmlayout);
        genderLayout= (RelativeLayout) findViewById(R.id.userxblayout);
        birthLayout= (RelativeLayout) findViewById(R.id.userbrithlayout);
        idCardLayout= (RelativeLayout) findViewById(R.id.usercrdentlayout);
        addressLayout= (RelativeLayout) findViewById(R.id.userinlayout);
        logOffLayout = findViewById(R.id.userLogOffLayout);
        bindLayout = (RelativeLayout) findViewById(R.id.myinfo_user_bind_layout);
        wealthLayout = (RelativeLayout) findViewById(R.id.myinfo_user_wealth_layout);
        intoPersonIcon = findViewById(R.id.iv_into_person);
        noBindText =  findViewById(R.id.tv_no_bind);

        // Theme style "1" swaps in the blue default avatar before any profile data arrives.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            avatarImage.setImageResource(R.drawable.am_grzx_icon_03_blue);
        }

        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        logOffLayout.setOnClickListener(this);
        baseInfoLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
        // Only the "yaqhhq" channel shows the base-info, bind, wealth-service and risk-level rows;
        // other channels keep the layout's visibility for them.
        if ("yaqhhq".equals(Tool.getChannelId())){
            baseInfoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.VISIBLE);
            wealthLayout.setVisibility(View.VISIBLE);
            riskLevelLayout.setVisibility(View.VISIBLE);
        }
        logOffLayout.setVisibility(HsConfiguration.getInstance().getParamConfig().getBoolean("is_show_logoff") ? View.VISIBLE : View.GONE);

        // Profile loading starts here; its result reaches the labels later through uiHandler.
        postData();

        // Registered here and unregistered in onDestroy, so handleAction and onUserLogoutEvent
        // receive events only between the two.
        EventBus.getDefault().register(this);


    }

    /**
     * Uses the default posting thread mode, so it runs on whichever thread posted the event; a
     * "phone_pwd_updated" action closes the page.
     */
    @Subscribe
    public void handleAction(EventAction action) {
        if (action.getAction().equals("phone_pwd_updated")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String appType = Tool.getChannelId();
        if("yaqhhq".equals(appType)){
            // Sets the bind label from the static list left by the last queryBindAccounts: a null
            // or empty list shows 绑定 (bind), otherwise 解绑 (unbind) in red.
            if (MyUserInfoYA.bindAccountList == null || MyUserInfoYA.bindAccountList.size() == 0) {
                bindText.setText("绑定");
            } else {
                bindText.setText("解绑");
                bindText.setTextColor(getResources().getColor(R.color.red));
                noBindText.setVisibility(View.GONE);
                baseInfoLayout.setEnabled(true);
            }
            // Runs after the bindAccountList check and decides the final state of the hint, the
            // base-info row and its arrow.
            if(Tool.hasBoundAccount()){
                noBindText.setVisibility(View.GONE);
                baseInfoLayout.setEnabled(true);
                intoPersonIcon.setVisibility(View.VISIBLE);
            }else {
                noBindText.setVisibility(View.VISIBLE);
                baseInfoLayout.setEnabled(false);
                intoPersonIcon.setVisibility(View.GONE);
            }
            // Refreshes the static list and the bind label asynchronously, so the label set above
            // may change when the response arrives.
            queryBindAccounts();
            // Advisor and risk-level refreshes run only with a bound account; the risk text comes
            // from runtime config, not from a request.
            if (Tool.hasBoundAccount()) {
                queryWealthCommissioner();
                refreshRiskLevel();
            }
        } else  if("tzyjhyqh".equals(appType)){
            queryBindStatus();
        }
    }

    /**
     * 获取当前用户专业投资者标志
     */
    private void refreshRiskLevel() {
        // Precedence: prof_flag "1" shows the professional-investor text even without a bound
        // account. Otherwise no bound account shows the not-assessed hint, and a bound account
        // shows C plus corp_risk_level, so level 3 shows C3.
        String prof_flag = HsConfiguration.getInstance().getRuntimeConfig().getConfig("prof_flag");
        String riskLevel = HsConfiguration.getInstance().getRuntimeConfig().getConfig("corp_risk_level");
        if ("1".equals(prof_flag)){
            riskText.setText("专业投资者");
        }else if (!Tool.hasBoundAccount()){
            riskText.setText("您尚未完成适当性评估");
        }else{
            riskText.setText("C" + riskLevel);
        }
    }

    private void queryBindStatus() {
        // Queries "/clienttrans/query" under the base URL from param key
        // "tzyj_operation_managercenter_addr", with account_type 1 and app_type 115.
        String getCommonAddress = HsConfiguration.getInstance().getParamConfig().getConfig( "tzyj_operation_managercenter_addr" )+ "/clienttrans/query";
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        map.put("account_type", "1");
        map.put("app_type", "115");
        OkHttpUtils.get(getCommonAddress, map, new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error("shi----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // An empty or missing array sets isBound true and sends 2222, which shows
                        // 绑定; a non-empty one sets isBound false and sends 1111, which shows 解绑.
                        // Parse errors are printed and change nothing.
                        com.alibaba.fastjson.JSONArray jSONArray = JSONArray.parseArray(response.body().string());
                        if (jSONArray == null || jSONArray.size() <= 0) {
                            NewPersonalInformationActivity.this.isBound = true;
                            bindHandler.sendEmptyMessage(2222);
                        } else {
                            NewPersonalInformationActivity.this.isBound = false;
                            bindHandler.sendEmptyMessage(1111);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a failed status the body is parsed as a JSON object and its error_info is
                    // shown as a toast.
                    Tool.showToast(JSONObject.parseObject(response.body().string()).getString("error_info"));
                }
                // Closing releases the connection once the body has been read.
                response.close();
            }
        });
    }

    /**
     * Refreshes the static bound-account state. Both MyUserInfoYA.bindAccountList and
     * BindAccountconfig.currentBindAccount are cleared first, so a failed parse leaves them null.
     */
    private void queryBindAccounts(){
        // The base URL comes from param key "personcenter_server_addr". The access token is read
        // from the runtime key spelled "access_tokrn", the same key the other requests here use.
        String getCommonAddress = HsConfiguration.getInstance().getParamConfig().getConfig(
                "personcenter_server_addr")+"/clienttrans/queryYALC";
        Map<String, String> map = new HashMap<String, String>();
        Map<String,String> header = new HashMap<String,String>();
        map.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        map.put("app_type", "115");
        // The mobile number is sent as stored, whereas queryWealthCommissioner passes it through
        // Tool.encodeMobile.
        map.put("mobile_tel", HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone());
        header.put("access_token" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        OkHttpUtils.get(getCommonAddress,map,header,new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                HsLog.error("shi----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        MyUserInfoYA.bindAccountList = null;
                        BindAccountconfig.currentBindAccount = null;
                        com.alibaba.fastjson.JSONArray jSONArray = JSONArray.parseArray(response.body().string());
                        if (jSONArray == null || jSONArray.size() <= 0) {
                            setBindText("绑定");
                        } else {
                            List<BindAccountModel> dataList = new ArrayList<>();
                            // Every entry goes into the list, but only one with account_type "1"
                            // and a non-blank fund_account becomes currentBindAccount; with
                            // several such entries the last one wins.
                            for (int i = 0; i < jSONArray.size(); i ++ ) {
                                com.alibaba.fastjson.JSONObject jSONObject = jSONArray.getJSONObject(i);
                                BindAccountModel bindDataFromJson = getBindDataFromJson(jSONObject);
                                String fund_account = bindDataFromJson.getFundAccount();
                                dataList.add(bindDataFromJson);
                                if ("1" .equals(bindDataFromJson.getAccountType()) &&
                                        !Tool.isEmpty(fund_account) && fund_account.trim().length() > 0) {
                                     BindAccountconfig.currentBindAccount = bindDataFromJson;
                                }
                            }
                            // Reaching this point means the array had entries and each was added,
                            // so dataList is non-empty and the label becomes 解绑.
                            MyUserInfoYA.bindAccountList = dataList;
                            if (MyUserInfoYA.bindAccountList == null || MyUserInfoYA.bindAccountList.size() == 0) {
                                setBindText("绑定");
                            } else {
                                setBindText("解绑");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Tool.showToast(JSONObject.parseObject(response.body().string()).getString("error_info"));
                }
                response.close();
            }
        });

    }

    /**
     * Can be called from OkHttp threads because the change is posted with runOnUiThread. 绑定 turns
     * the label black_ysb and 解绑 red; any other text keeps the current color.
     */
    private void setBindText(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindText.setText(text);
                if ("绑定".equals(text)){
                    bindText.setTextColor(getResources().getColor(R.color.black_ysb));
                } else if ("解绑".equals(text)){
                    bindText.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });
    }

    /**
     * Main-thread handler for bind-status replies and for the advisor label post. A message whose
     * obj is an INetworkEvent first sets the risk label from its corp_risk_level field; then what
     * 1111 and 2222 pick the bind label, and any other code does nothing more.
     */
    Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                TablePacket packet = new TablePacket(event.getMessageBody());
                riskText.setText("C" + packet.getInfoByParam("corp_risk_level"));
            }

            switch (msg.what) {
                case 1111: {
                    setBindText("解绑");
                    //已经绑定账户
                    break;
                }
                case 2222: {
                    setBindText("绑定");
                    //未绑定账户
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Copies nine string fields one-to-one from a bind-account entry; keys absent from the JSON
     * become null fields.
     */
    public BindAccountModel getBindDataFromJson(com.alibaba.fastjson.JSONObject jSONObject){
        BindAccountModel bindAccountModel = new BindAccountModel();
        bindAccountModel.setAppClientId(jSONObject.getString("app_client_id"));
        bindAccountModel.setFundAccount(jSONObject.getString("fund_account"));
        bindAccountModel.setAppType( jSONObject.getString("app_type"));
        bindAccountModel.setClientName(jSONObject.getString("client_name"));
        bindAccountModel.setIdKind(jSONObject.getString("id_kind"));
        bindAccountModel.setIdNo(jSONObject.getString("id_no"));
        bindAccountModel.setCountType(jSONObject.getString("count_type"));
        bindAccountModel.setAccountType(jSONObject.getString("account_type"));
        bindAccountModel.setTradingDesks(jSONObject.getString("trading_desks"));
        return bindAccountModel;
    }


    /**
     * Loads the profile with client_id and the access token. The double-brace maps are anonymous
     * HashMap subclasses filled in their initializers.
     */
    public void postData() {
        Map<String, String> map = new HashMap<String, String>(2) {{
            put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        }};
        Map<String,String> header = new HashMap<String,String>(){{
            put("access_token" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        }};

        OkHttpUtils.get(ServerAddr.QUERY_USER_INFO, map ,header, new FailureCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    // A parse error or an empty body leaves the fields and labels as they were.
                    if (json != null && !"".equals(json)){
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            headImageUrl = jsonObject.getString("head_img_url");
                            // The avatar URL is also stored as runtime "user_head_image", which
                            // headHandler reads after an upload.
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", headImageUrl);
                            nickName = jsonObject.getString("nick_name");
                            phone = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_telephone");
                            clientName = jsonObject.getString("client_name");
                            gender = jsonObject.getString("client_gender");
                            birthday = jsonObject.getString("birthday");
                            idNo = jsonObject.getString("id_no");
                            nationality = jsonObject.getString("nationality");
                            // Sent only after every field is assigned, so uiHandler renders a
                            // complete set on the main thread.
                            uiHandler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Tool.showToast("查询失败！");
                }
                super.onResponse(call, response);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The avatar row opens the camera/gallery sheet; the next four rows open CenterDialog
        // prefilled with the current value when one exists.
        if (id == R.id.userimglayout) {
            new BottomDialog().show();
        } else if (id == R.id.usernamelayout) {
            // The dialog title doubles as the edit key: CenterDialog and setData compare against
            // these exact strings, so changing one string without the others breaks that edit.
            final CenterDialog dialog = new CenterDialog("修改昵称");
            if (!Tool.isEmpty(nickName)) {
                dialog.editText.setText(nickName);
            }
            dialog.show();
        } else if (id == R.id.userxmlayout) {
            final CenterDialog dialog = new CenterDialog("修改姓名");
            if(!Tool.isEmpty(clientName)){
                dialog.editText.setText(clientName);
            }
            dialog.show();
        } else if (id == R.id.usercrdentlayout) {
            final CenterDialog dialog = new CenterDialog("修改身份证");
            if(!Tool.isEmpty(idNo)){
                dialog.editText.setText(idNo);
            }
            dialog.show();
        } else if (id == R.id.userinlayout) {
            final CenterDialog dialog = new CenterDialog("修改地址");
            if(!Tool.isEmpty(nationality)){
                dialog.editText.setText(nationality);
            }
            dialog.show();
        } else if (id == R.id.myinfo_user_wealth_layout) {
            // The wealth row opens the bind page only when no account is bound; with a bound
            // account the tap does nothing.
            if(!Tool.hasBoundAccount()){
                ForwardUtils.forward(this, "1-50-1-1-1");
            }
        }else if (id == R.id.myinfo_user_bind_layout) {
            String appType = Tool.getChannelId();
            if ("yaqhhq".equals(appType)){
                // Only a null bindAccountList opens the bind page. Any non-null list, even an
                // empty one, offers the unbind confirmation.
                if (MyUserInfoYA.bindAccountList == null){
                    ForwardUtils.forward(this, "1-50-1-1-1");
                } else{
                    // The confirm button runs unbindAccount and then dismisses the shared
                    // FutureTradeDialog instance.
                    FutureTradeDialog.getInstance().createDialog(this, 18, "确定解除绑定");
                    FutureTradeDialog.getInstance().show();
                    FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbindAccount();
                            FutureTradeDialog.getInstance().dismiss();
                        }
                    });
                }
            } else  if("tzyjhyqh".equals(appType)){
                // The "tzyjhyqh" channel forwards with the isBound value from the last
                // queryBindStatus as the "isBind" extra.
                Intent intent = new Intent();
                intent.putExtra("isBind" , isBound);
                ForwardUtils.forward(this, "1-49-1" , intent);
            }
        }else if (id == R.id.person_base_information) {
            ForwardUtils.forward(this, "1-50-6-4");
        }else if (id == R.id.password_modify) {
            ForwardUtils.forward(this, "1-50-5");
        }else if (id == R.id.userLogOffLayout) {
            ForwardUtils.forward(this, "1-50-20");
        }
    }

    /**
     * 执行对应修改
     * @param str
     * @param strValue
     */
    public void setData(final String str,final String strValue){
        // Sends one profile change chosen by the dialog title: nickname, name, ID number with
        // id_kind "0", or address as nationality. Every field but address also logs an analytics
        // event. An unmatched title sends only client_id.
        Map<String, String> map = new HashMap<String, String>(5);
        map.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        if ("修改姓名".equals(str)){
            MobclickAgentUtils.onEvent(NewPersonalInformationActivity.this, "userCenter_name");
            map.put("client_name", strValue);
        }else if ("修改昵称".equals(str)){
            MobclickAgentUtils.onEvent(NewPersonalInformationActivity.this, "userCenter_nickname");
            map.put("nick_name", strValue);
        }else if ("修改身份证".equals(str)){
            MobclickAgentUtils.onEvent(NewPersonalInformationActivity.this, "userCenter_ID_card");
            map.put("id_no", strValue);
            map.put("id_kind", "0");
        }else if ("修改地址".equals(str)){
            map.put("nationality", strValue);
        }

        Map<String,String> header = new HashMap<String,String>();
        header.put("access_token" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        OkHttpUtils.post(ServerAddr.UPDATE_USER_INFO, map,header, new FailureCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The success toast is shown before the main-thread update below runs.
                    Tool.showToast("信息设置成功！");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("修改昵称".equals(str)){
                                nickName = strValue;
                                nicknameText.setText(strValue);
                                // The new nickname is also saved through
                                // HsConfiguration.setUserNickname.
                                HsConfiguration.getInstance().setUserNickname(nickName);
                            }else if ("修改地址".equals(str)){
                                // For the address only the field changes here, because
                                // CenterDialog set the label when OK was tapped, before the
                                // request.
                                nationality = strValue;
                            }else if ("修改姓名".equals(str)){
                                clientName = strValue;
                                nameText.setText(strValue);
                            }else if ("修改身份证".equals(str)){
                                idNo=strValue;
                                idCardText.setText(strValue);

                                // A 15-character ID whose last character is a digit sets gender
                                // from its parity: odd shows 男 (male), even 女 (female), so a final
                                // 7 gives 男.
                                if (idNo.length() == 15 && Character.isDigit(idNo.charAt(14))){

                                    int sex= Integer.parseInt(idNo.substring(idNo.length() - 1, idNo.length()));
                                    if (sex % 2!=0){
                                        genderText.setText("男");
                                    }else{
                                        genderText.setText("女");
                                    }
                                }else if (idNo.length() == 18 && Character.isDigit(idNo.charAt(16))){
                                    int sex= Integer.parseInt(idNo.substring(idNo.length() - 2, idNo.length()-1));
                                    if (sex % 2!=0){
                                        genderText.setText("男");
                                    }else{
                                        genderText.setText("女");
                                    }
                                }

                                // The birth text is characters 7–12 of a 15-character ID
                                // (substring(6, 12)) or characters 7–14 of an 18-character ID
                                // (substring(6, 14)). These give 6 and 8 characters. A blank ID clears
                                // both the birth and gender labels.
                                if (idNo.length() == 15) {
                                    String birth = idNo.substring(idNo.length() - 9, idNo.length() - 3);
                                    birthText.setText(birth);
                                } else if (idNo.length() == 18) {
                                    String birth = idNo.substring(idNo.length() - 12, idNo.length() - 4);
                                    birthText.setText(birth);
                                } else if (idNo.trim().length() == 0) {
                                    birthText.setText("");
                                    genderText.setText("");
                                }
                            }
                        }
                    });

                }else {
                    // A failed status body must parse as a JSON object; an empty error_info falls
                    // back to a generic failure text.
                    String errorInfo = JSONObject.parseObject(response.body().string()).getString("error_info");
                    if (Tool.isEmpty(errorInfo)) {
                        Tool.showToast("信息设置失败!");
                    } else {
                        Tool.showToast(errorInfo);
                    }
                }
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Single-field edit dialog reused for nickname, name, ID and address. The title both labels
     * the dialog and selects the field in setData, and callers prefill editText before show.
     */
    class CenterDialog {

        Dialog dialog;
        TextView titleText, okText, cancelText;
        EditText editText;

        String inputText = "";

        public CenterDialog(final String title) {
            // Titleless dialog in the MyDialogTopRight style.
            dialog = new Dialog(NewPersonalInformationActivity.this, R.style.MyDialogTopRight);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View cameraView = LayoutInflater.from(NewPersonalInformationActivity.this).inflate(
                    R.layout.center_dialog_personal, null);
            dialog.setContentView(cameraView);
            dialog.setCanceledOnTouchOutside(true);

            titleText = (TextView) cameraView.findViewById(R.id.center_dialog_title);
            titleText.setText(title);

            editText = (EditText) cameraView.findViewById(R.id.center_dialog_edit);

            okText = (TextView) cameraView.findViewById(R.id.center_dialog_ok);
            okText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before validation, so a rejected value is discarded and
                    // the user has to reopen the dialog.
                    dialog.dismiss();
                    inputText = editText.getText().toString().trim();
                    if ("修改昵称".equals(title)){
                        // Nickname and name reject 10 or more trimmed characters, so 9 is the
                        // longest accepted, and no request is sent for a rejected value.
                        if (inputText.length() >= 10){
                            Tool.showToast("用户昵称不能超过10位！");
                            return;
                        }
                    }else if ("修改姓名".equals(title)){
                        if (inputText.length() >= 10){
                            Tool.showToast("用户姓名不能超过10位！");
                            return;
                        }
                    }else if ("修改身份证".equals(title)){

                    }else if ("修改地址".equals(title)){
                        // The address label changes at once, before the server responds.
                        addressText.setText(editText.getText().toString().trim());
                    }
                    // Empty input is sent as well; only the length checks above stop a request.
                    setData(title,inputText);
                }
            });

            cancelText = (TextView) cameraView.findViewById(R.id.center_dialog_qx);
            cancelText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Centers the window, sizes its width to the content and replaces the style's
            // background with the rounded dialog drawable.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度
            lp.gravity= Gravity.CENTER;
            dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_dialog));
            dialogWindow.setAttributes(lp);
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }

    /**
     * Bottom sheet offering camera, gallery or cancel for a new avatar.
     */
    class BottomDialog {

        Dialog dialog;
        TextView photoText, cameraText, cancelText;

        public BottomDialog() {
            dialog = new Dialog(NewPersonalInformationActivity.this, R.style.MyDialogTopRight);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View cameraView = LayoutInflater.from(NewPersonalInformationActivity.this).inflate(
                    R.layout.bottom_dialog_personallayout, null);
            dialog.setContentView(cameraView);

            cameraText = (TextView) cameraView.findViewById(R.id.text_camear);
            photoText = (TextView) cameraView.findViewById(R.id.text_photo);
            cancelText = (TextView) cameraView.findViewById(R.id.text_qx);

            // 打开照相机
            cameraText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing uploadUris lets onActivityResult accept the coming result, since it
                    // starts an upload only while the field is null.
                    uploadUris = null;
                    dialog.dismiss();
                    openCamera();
                }
            });
            photoText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    uploadUris = null;
                    dialog.dismiss();
                    requestPhotoPermission();
                }
            });
            // 取消
            cancelText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Spans the full width and sits at the bottom of the screen.
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.gravity= Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }

        public void show() {
            dialog.show();
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }


    /**
     * Message 333, sent after an avatar upload and profile re-query succeed, reloads the avatar
     * from runtime "user_head_image" as a circle; an empty value falls back to the themed default
     * icon. The isDestroyed check keeps Glide from being given a destroyed activity, which it
     * rejects.
     */
    Handler headHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 333 && !NewPersonalInformationActivity.this.isDestroyed()){

                String headImg = HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_head_image");
                if (!Tool.isEmpty(headImg)) {

                    Glide.with(NewPersonalInformationActivity.this)
                            .asBitmap()
                            .load(headImg)
                            .placeholder(R.drawable.am_grzx_icon_03)
                            .centerCrop()
                            .into(new BitmapImageViewTarget(avatarImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    if (resource == null || resource.isRecycled()) {
                                        return;
                                    }
                                    Bitmap avatarCopy=resource.copy(Bitmap.Config.ARGB_8888,true);
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), avatarCopy);
                                        circularBitmapDrawable.setCircular(true);
                                        avatarImage.setImageDrawable(circularBitmapDrawable);
                                    }
                            });
                } else {
                    if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
                        avatarImage.setImageResource(R.drawable.am_grzx_icon_03_blue);
                    } else {
                        avatarImage.setImageResource(R.drawable.am_grzx_icon_03);
                    }
                }
            }

        }
    };

    /**
     * Request code for the camera chooser; openGallery uses the same value 1, so onActivityResult
     * handles both flows.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * URIs of the pending upload, where only element 0 is used; null means a new activity result
     * may start an upload.
     */
    private Uri[] uploadUris;
    /**
     * A file: URI string for the camera's output file, read in onActivityResult when the camera
     * returns no data and kept across recreation by onSaveInstanceState.
     */
    private String cameraFilePath;

    // 检查是否有摄像机权限
    public static boolean getCameraPermission(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            if (camera != null)
                try {
                    camera.release();
                } catch (Exception releaseError) {
                    releaseError.printStackTrace();
                }
            return false;
        } catch (Throwable e) {
            if (camera != null)
                try {
                    camera.release();
                } catch (Exception releaseError) {
                    releaseError.printStackTrace();
                }
            return false;
        }
        if (camera != null)
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return true;
    }

    /**
     * Picks one image from external media through a chooser titled 选择图片.
     */
    private void openGallery() {
        // 获取图库
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
        int REQUEST_SELECT_FILE = 1;
        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
    }

    /**
     * Builds the capture chooser. When no camera app resolves, the chooser is still started with
     * the bare capture intent; a null temp file from createImageFile cancels the launch.
     */
    private void launchCamera() {
        // 获取照相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // 创建照相机File文件
            File photoFile = createImageFile();
            if (photoFile == null) {
                return;
            }
            // 保存照相机路径
            takePictureIntent.putExtra("PhotoPath", cameraFilePath);
            // The file: prefix later sends this path down getImageStr's camera branch, which
            // strips the prefix and decodes at 1/8 size.
            cameraFilePath = "file:" + photoFile.getAbsolutePath();
            // From API 24 on the file is shared as a content URI. The authority packageName +
            // ".fileprovider" must match the provider declared for this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(NewPersonalInformationActivity.this, getPackageName() + ".fileprovider", photoFile);
                // 保存返回数据
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
        }
        // 指定开启系统相机的Action
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, takePictureIntent);
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    @SuppressLint("NewApi")
    private File createImageFile() {
        File imagePath = null;
        // 创建储存图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the directory already exists; the result is not needed,
        // because createTempFile throws if the directory is still missing.
        storageDir.mkdirs();
        try {
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            imagePath = imageFile;
        } catch (IOException e) {
            e.printStackTrace();
            Tool.showToast("请检查SD卡权限");
        }

        return imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            return;
        }
        Uri[] results = null;
        // 处理返回内容
        if (resultCode == Activity.RESULT_OK) {
            // A null intent, or an intent without data, is treated as a camera result stored at
            // cameraFilePath.
            if (intent == null) {
                results = new Uri[]{Uri.parse(cameraFilePath)};
            } else {
                if (intent.getData() == null) {
                    results = new Uri[]{Uri.parse(cameraFilePath)};
                } else {
                    String dataString = intent.getDataString();
                    Uri uri = intent.getData();
                    // A colon in the path, as in /document/image:42, triggers a lookup of the
                    // _data column; a found path becomes a file URI, otherwise the raw data string
                    // is kept.
                    if (uri.getPath().contains(":")) {
                        String path = getDataColumn(this, uri, null, null);
                        if (path != null) {
                            results = new Uri[]{Uri.fromFile(new File(path))};
                        } else {
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            } else {
                                results = null;
                            }
                        }
                    } else {
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else {
                            results = null;
                        }
                    }
                }
            }
        }
        // Starts only when no upload is pending. A cancelled result also reaches here with results
        // null, so the dialog is shown and uploadRunnable immediately dismisses it.
        if (uploadUris == null) {
            uploadUris = results;
            progressDialog = CustomDialog.createProgressDialog(NewPersonalInformationActivity.this, "");
            // The progress dialog cannot be cancelled by back or by outside touches while the
            // upload runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new Thread(uploadRunnable).start();
        }
        // The camera path is single-use and is cleared after each result.
        cameraFilePath = null;
        return;
    }

    /**
     * Returns the _data column of the first row, or null when the query yields no cursor or no
     * rows. try-with-resources closes the cursor, and a missing column throws from
     * getColumnIndexOrThrow.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {


        String column = "_data";
        String[] projection = {column};

        try (Cursor cursor = context.getContentResolver()
                .query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        }
        return null;
    }



    /**
     * Resolves a URI to its MediaStore DATA path from the first row. With no cursor the URI string
     * itself is returned, so a file: URI keeps its prefix for getImageStr. Exceptions propagate to
     * uploadRunnable, which reports them, and finally still closes the cursor.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            HsLog.error("time开始qw：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            HsLog.error("time开始qwe：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
            if(cursor == null){
                HsLog.error("time开始qwe1：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                return contentUri.toString();
            }else{
                HsLog.error("time开始qwe2：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }


        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Decoded avatar of the upload in progress; getHttpBitmap resets it and onDestroy recycles it.
     */
    public Bitmap bitmap = null;
    /**
     * Clears the previous bitmap and starts decoding the given local path.
     */
    public void  getHttpBitmap(String headImg){
        bitmap = null;
        getImageStr(headImg);
    }

    /**
     * Uploads the base64 avatar, then re-queries the profile for the new head_img_url. A non-blank
     * URL is saved to runtime "user_head_image" and message 333 goes to headHandler; a blank URL
     * only dismisses the progress dialog.
     */
    public void postHttpImg(final String headImg) {
        HsLog.error("time开始上传：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
        Map<String, String> map = new HashMap<>(5);
        map.put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        map.put("head_img", headImg);
        Map<String,String> header = new HashMap<String,String>();
        header.put("access_token" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        OkHttpUtils.post(ServerAddr.UPLOAD_HEAD_IMAGE, map,header, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // The progress dialog is dismissed on a network failure so the screen is not left
                // blocked.
                progressDialog.dismiss();
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Map<String, String> map = new HashMap<String, String>(5) {{
                        put("client_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
                    }};
                    Map<String,String> header = new HashMap<String,String>(){{
                        put("access_token" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
                    }};

                    OkHttpUtils.get(ServerAddr.QUERY_USER_INFO, map,header, new FailureCallback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            super.onFailure(call, e);
                            progressDialog.dismiss();
                            Tool.showToast("网络异常,请检查网络!");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            HsLog.error("time上传成功：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                if (json != null && !"".equals(json)) {
                                    try {
                                        JSONObject jsonObject = JSONObject.parseObject(json);
                                        // Only a non-blank head_img_url replaces the stored avatar
                                        // URL.
                                        if (jsonObject.getString("head_img_url") != null && !"".equals(jsonObject.getString("head_img_url").toString().trim())) {
                                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", jsonObject.getString("head_img_url"));
                                            headHandler.sendEmptyMessage(333);
                                            progressDialog.dismiss();
                                        }else{
                                            progressDialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Tool.showToast("头像查询失败！");
                            }
                            super.onResponse(call, response);
                            response.close();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                }
                super.onResponse(call, response);
                response.close();
            }
        });

    }

    /**
     * Re-encodes as JPEG at quality 100, and again at 80 when size/1024 exceeds 1024 (at least
     * 1,049,600 bytes). It then decodes only the bounds and picks inSampleSize from the longer
     * side divided by 512, so 2048×1536 gives 4. Square images and those with both sides at most
     * 512 keep 1. The downsampled decode goes on to compressImage.
     */
    public static Bitmap compressScale(Bitmap bitmap) {
        HsLog.error("time开始压缩：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();


        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
        // bitmap is null.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 512f;
        float ww = 512f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;

        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        HsLog.error("time压缩完成：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
        return compressImage(bitmap);
    }

    /**
     * Lowers JPEG quality from 90 in steps of 10 while the encoding is over 100 KiB by integer
     * division (at least 103,424 bytes), then decodes the final bytes. For example, 300 KiB at 100
     * retries at 90, then 80, stopping at the first quality that fits.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while ( baos.toByteArray().length / 1024>100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -=10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    // 将Bitmap转换成base64字符串
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); // 参2:100表示不进行压缩
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    /**
     * Stores the local path in headImageUrl and, through mainHandler, decodes, rotates, compresses
     * and uploads it on the main thread. A path without file: (gallery) is decoded at 1/4 size; a
     * file: path (camera) has the prefix stripped and is decoded at 1/8. A null bitmap dismisses
     * the dialog without uploading.
     */
    public void getImageStr(String headImg){
        headImageUrl = headImg;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (headImageUrl != null && !"".equals(headImageUrl)) {

                        if (headImageUrl.indexOf("file:") == -1) {
                            try {
                                FileInputStream imageStream = new FileInputStream(headImageUrl);
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                //目标图片进行任意倍数的缩小
                                option.inSampleSize = 4;
                                Rect outRect=new Rect(1,1,1,1);

                                // Each side is divided by inSampleSize 4 (1/16 of the pixels); a
                                // decode that fails returns null, which is handled below.
                                bitmap = BitmapFactory.decodeStream(imageStream, outRect, option);
                                imageStream.close();
                            } catch (IOException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                            if(!Tool.isEmpty(headImageUrl)){
                                // Rotates by the angle Tool.readPictureDegree reports for the
                                // file, before compression.
                                int degree = Tool.readPictureDegree(headImageUrl);
                                bitmap = Tool.rotateBitmap(degree,bitmap);
                            }

                            Message message  = new Message();
                            bindHandler.sendMessage(message);
                            if(bitmap != null) {

                                // Decoded bitmap, then compressScale and compressImage, then PNG
                                // base64 as the head_img field.
                                postHttpImg(convertIconToString(compressScale(bitmap)));

                            }else{
                                progressDialog.dismiss();
                            }
                        } else {
                            // Removes the file: scheme so FileInputStream receives a plain
                            // filesystem path.
                            headImageUrl = headImageUrl.replace("file:", "");

                            try {
                                try{
                                    HsLog.error("time开始读取：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                                    FileInputStream imageStream = new FileInputStream(headImageUrl);
                                    BitmapFactory.Options option = new BitmapFactory.Options();
                                    //目标图片进行任意倍数的缩小
                                    option.inSampleSize = 8;
                                    Rect outRect=new Rect(1,1,1,1);
                                    HsLog.error("time开始读取：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                                    bitmap = BitmapFactory.decodeStream(imageStream, null, option);

                                    HsLog.error("time读取bitmap：", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS").format(new java.util.Date()));
                                    imageStream.close();
                                } catch (IOException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }finally {

                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if(!Tool.isEmpty(headImageUrl)){
                                int degree = Tool.readPictureDegree(headImageUrl);
                                bitmap = Tool.rotateBitmap(degree,bitmap);
                            }

                            Message message  = new Message();
                            bindHandler.sendMessage(message);
                            if(bitmap != null) {

                                postHttpImg(convertIconToString(compressScale(bitmap)));
                            }else{
                                progressDialog.dismiss();
                            }
                        }
                }
            }
        });


    }

    /**
     * Crops a square and masks it to a rounded rectangle. A landscape 300×200 bitmap uses the
     * centered square (50,0)-(250,200), while portrait or square bitmaps use the top square
     * (0,0)-(w,w). The mask spans 15 to side-20 with radius side/2-5 in integer halves, so a side
     * of 200 gives (15,15)-(180,180) with radius 95, and SRC_IN keeps the bitmap only inside it.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        if (width <= height) {
            roundPx = width / 2 - 5;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2 - 5;
            float clip = (width - height) / 2.0f;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(15,15,dst_right-20,dst_bottom-20);

        paint.setAntiAlias(true);// 设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        final int color = 0xff424242;// 灰色设置(4色设置有数值决定，分别为a,r,g,b)
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        return output;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across activity recreation while the camera app is in
        // front.
        outState.putString("filePath", cameraFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills the path only when it is still empty, so a value already set is kept.
        if (Tool.isEmpty(cameraFilePath)) {
            cameraFilePath = savedInstanceState.getString("filePath");
        }
    }

    /**
     * Loads a remote avatar into avatarImage as a circle, using the same steps as uiHandler but
     * with no placeholder and no finishing check.
     */
    public void getNetBitmap(String mHeadUrl){
        Glide.with(this).asBitmap()
                .load(mHeadUrl)
                .centerCrop()
                .into(new BitmapImageViewTarget(avatarImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource == null || resource.isRecycled()) {
                            return;
                        }

                        Bitmap avatarCopy=resource.copy(Bitmap.Config.ARGB_8888,true);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), avatarCopy);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }


    /**
     * Posts the unbind to "uc_server_url" with client_id, client_name and runtime "user_id" as
     * id_no, using empty strings when a value is null, and id_kind 0.
     */
    private void unbindAccount(){
        String getCommonAddress = HsConfiguration.getInstance().getParamConfig().getConfig( "uc_server_url" ) + "/clienttrans/doUnBindYALC";
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id" ,HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_name") == null){
            map.put("client_name", "");
        } else {
            map.put("client_name",HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_name"));
        }
        if (HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_id") == null){
            map.put("id_no" , "");
        } else {
            map.put("id_no" , HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_id"));
        }
        map.put("id_kind" , "0");
        OkHttpUtils.post(getCommonAddress, map, new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // On success the bound-account runtime keys and static state are cleared
                    // before the UI and queries refresh, so later refreshes see no bound account
                    // data.
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig( "client_id" , null );
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig( "asset_prop" , null );
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("selected_assistant", "");
                    BindAccountconfig.currentBindAccount = null;
                    // onClick offers unbinding only when bindAccountList is non-null.
                    MyUserInfoYA.bindAccountList.clear();
                    // Drops the trade sessions held in the trade-info config.
                    HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI changes go through runOnUiThread because this callback runs on an
                            // OkHttp thread.
                            intoPersonIcon.setVisibility(View.GONE);
                            noBindText.setVisibility(View.VISIBLE);
                            baseInfoLayout.setEnabled(false);
                            wealthServiceText.setText("无专员或已失效");
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the clears above. With prof_flag empty it shows the
                            // not-assessed hint or C with an empty level, depending on
                            // Tool.hasBoundAccount.
                            refreshRiskLevel();
                            showBindResult(1);
                        }
                    });
                    // Re-reads the bind list; its response resets both static fields and the
                    // label.
                    queryBindAccounts();
                } else {
                    Gson gson = new Gson();
                    UserInfoBean.Error error = gson.fromJson(response.body().string(), UserInfoBean.Error.class);
                    // A failure without error_info shows the failure dialog; one with error_info
                    // clears client_id and asset_prop and shows the message as a toast.
                    if (Tool.isEmpty(error.errorInfo)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBindResult(2);
                            }
                        });
                    } else{
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("client_id" , null );
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig( "asset_prop" , null );
                        Tool.showToast(error.errorInfo);
                    }
                }
                response.close();
            }

        });
    }
    /**
     * Holds the most recent result dialog so its button can dismiss it.
     */
    AlertDialog resultDialog;

    /**
     * Type 1 builds the success view; any other value builds the failure view.
     */
    private void showBindResult(int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(this , R.style.AlertDialogStyle);
        resultDialog = builder.create();
        LinearLayout layout = createBindResultView(type);
        resultDialog.setView(layout,0,0,0,0);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }

    /**
     * Both outcomes inflate the same layout and differ only in icon and text.
     */
    private LinearLayout createBindResultView(int type){
        LinearLayout bindResultSuccessView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.myinfo_bind_result_success, null);
        ImageView bindIcon = (ImageView) bindResultSuccessView.findViewById(R.id.bind_icon);
        TextView bindResultText = (TextView) bindResultSuccessView.findViewById(R.id.bind_result_text);
        Button bindBtn = (Button)bindResultSuccessView.findViewById(R.id.bind_btn);
        if (type == 1){
            bindIcon.setImageResource(R.drawable.myinfo_bind_success);
            bindResultText.setText("恭喜您,解绑成功");
        } else{
            bindIcon.setImageResource(R.drawable.myinfo_bind_fail);
            bindResultText.setText("解绑失败,请重试");
        }

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        return bindResultSuccessView;
    }

    /**
     * Posts the encoded mobile number to the wealth-commissioner selection endpoint under the base
     * URL from param key "yalc_crm_http_address". Network failures are ignored, and only a
     * successful response can change the advisor label.
     */
    private void queryWealthCommissioner(){

        Map<String,String> headParams = new HashMap<>();
        Map<String,String> params = new HashMap<>();
        String ehsUrl = HsConfiguration.getInstance().getParamConfig().getConfig( "yalc_crm_http_address" );
        params.put("mobile_tel", Tool.encodeMobile(HsConfiguration.getInstance().getRuntimeConfig().getUserTelephone()));
        com.wellebex.common.json.JSONObject jsonObject = new com.wellebex.common.json.JSONObject();
        OkHttpUtils.postJson(ehsUrl + "/WealthCommissionerController/selectChooseWealthCommssioner" , headParams,
                params, jsonObject, new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            String errorInfo = response.body().string();
                            try {
                                com.alibaba.fastjson.JSONObject json = JSON.parseObject(errorInfo);
                                if (json != null){
                                    String isChoose = json.getString("isChoose");
                                    // isChoose "false" keeps the current label; any other value,
                                    // including a missing one, reads user_id and user_name.
                                    if ("false".equals(isChoose)){
                                        return;
                                    }
                                    // The label is set through bindHandler, which runs on the main
                                    // thread.
                                    bindHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            advisorUserId = json.getString("user_id");
                                            advisorName = json.getString("user_name");
                                            wealthServiceText.setText(advisorName);
                                        }
                                    });
                                }
                            } catch (Exception e){

                            }
                        }
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
        });
    }

    /**
     * Delivered on the main thread; a null event or isLogout false is ignored, and a logout closes
     * the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogoutEvent(UserLogoutEvent event) {
        if (event == null) {
            return;
        }
        if (event.isLogout()) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy is wrapped so that an exception there does not skip the cleanup below.
        try {
            super.onDestroy();
        } catch (Exception e) {
            HsLog.error(e.getMessage());
        }
        if (uiHandler != null) {
            // Drops pending render messages so none reach the views after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
        // The bitmap is recycled only if it still exists and is not already recycled.
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Launches the camera when the permission is already held. Otherwise it shows an explanation
     * dialog whose allow button requests the permission; a grant launches the camera and a denial
     * offers a shortcut to the app settings.
     */
    public void openCamera() {
        if (PermissionUtils.checkCameraPermissions(NewPersonalInformationActivity.this)) {
            launchCamera();
        } else {
            new HsAlertDialog.Builder(NewPersonalInformationActivity.this)
                    .setTitle(String.format("“%s”需要访问您的相机", NewPersonalInformationActivity.this.getText(R.string.app_name)))
                    .setMessage(String.format("“%s”想要访问您的相机、手机文件我们将为您提供拍照上传图片等服务",
                            NewPersonalInformationActivity.this.getString(R.string.app_name)))
                    .setNegativeButton("取消").setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PermissionUtils.requestCameraPermissions(NewPersonalInformationActivity.this, new IPermissionsCallback() {
                        @Override
                        public void granted() {
                            launchCamera();
                        }

                        @Override
                        public void denied(String[] deniePermissions) {
                            new HsAlertDialog.Builder(NewPersonalInformationActivity.this)
                                    .setTitle("开启相机权限后才可拍照")
                                    .setTitle(String.format("%s需要您授权访问相机和文件，这些可在“设置”中配置。",
                                            NewPersonalInformationActivity.this.getString(R.string.app_name)))
                                    .setNegativeButton("取消").setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IntentTools.openAppSettings(NewPersonalInformationActivity.this);
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * Same flow as openCamera, for the external-storage permission and the gallery.
     */
    private void requestPhotoPermission() {
        if (PermissionUtils.checkPhotoPermissions(NewPersonalInformationActivity.this)) {
            openGallery();
        } else {
            new HsAlertDialog.Builder(NewPersonalInformationActivity.this)
                    .setTitle(String.format("“%s”访问您的照片", NewPersonalInformationActivity.this.getString(R.string.app_name)))
                    .setMessage(String.format("“%s”想要访问您的照片，我们将为您提供上存照片等服务",
                            NewPersonalInformationActivity.this.getString(R.string.app_name)))
                    .setNegativeButton("取消").setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PermissionUtils.requestExternalStoragePermissions(NewPersonalInformationActivity.this, new IPermissionsCallback() {
                        @Override
                        public void granted() {
                            openGallery();
                        }


                        @Override
                        public void denied(String[] deniedPermissions) {
                            new HsAlertDialog.Builder(NewPersonalInformationActivity.this)
                                    .setTitle("开启照片权限后才可设置头像")
                                    .setTitle("您已关闭照片访问权限，若需要进行该业务，需要开启照片访问权限")
                                    .setNegativeButton("取消").setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IntentTools.openAppSettings(NewPersonalInformationActivity.this);
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }
            }).show();
        }
    }

}
