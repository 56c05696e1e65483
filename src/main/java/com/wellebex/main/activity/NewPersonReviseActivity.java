/*
 * Lets a signed-in user change the password from an old, a new and a confirmation field, each
 * masked with an eye button that toggles visibility. Text watchers hold an integer tag on the
 * submit button at 1 only while all three fields are non-blank. onClick checks that tag and an
 * eight-character minimum before changePassword validates, optionally encrypts and posts the form.
 * A server result of "0" wipes stored login state and leaves for another page.
 * loadClientIdAndLogin starts a second path: an HTTP lookup, then a two-step packet exchange
 * answered in networkHandler, using the operator list parsed at init.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.utils.ToastHelper;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class NewPersonReviseActivity extends AbstractBaseActivity implements View.OnClickListener {
    /**
     * Edit fields for the old, new and confirmation passwords; changePassword reads them trimmed,
     * while networkHandler reads the old and new ones untrimmed.
     */
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Eye buttons that toggle visibility of oldPasswordEdit, newPasswordEdit and
     * confirmPasswordEdit respectively. Each keeps its state as the string tag "true" (shown) or
     * "false" (masked), which onClick reads to decide which way to flip.
     */
    private Button emailLabel;
    private Button passwordInput;
    private Button passwordConfirmInput;
    /**
     * Submit button whose Integer tag is 1 when all three fields hold non-blank text and 0
     * otherwise. onClick returns early on 0, so the tag acts as the enabled state while only the
     * background changes visually.
     */
    private Button loginButton;
    /**
     * Comma-separated entries of the future_level_operator parameter. Both packet builders read
     * indexes 0, 1 and 2 as operator_no, op_password and op_branch_no, so the list needs at least
     * three entries or get throws IndexOutOfBoundsException.
     */
    private List<String> operatorInfo;
    /**
     * Client id found by loadClientIdAndLogin; an empty string means none was found and selects
     * the logout branch there. Both this and pendingClientId are cleared at the start of each
     * lookup.
     */
    private String appClientId = "";
    private String pendingClientId = "";


    @Override
    protected void onWellebexInitPage() {
        // Lets the layout draw behind the status bar and asks for dark status bar icons over a
        // light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        oldPasswordEdit = (EditText) findViewById(R.id.edit_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_passwordn);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_toopasswordn);
        emailLabel = (Button) findViewById(R.id.button_password);
        passwordInput = (Button) findViewById(R.id.button_passwordn);
        passwordConfirmInput = (Button) findViewById(R.id.button_toopasswordn);
        loginButton = (Button) findViewById(R.id.button_loginn);
        // Starts disabled; the text watchers below flip this to 1 once all three fields have text.
        loginButton.setTag(0);
        loginButton.setOnClickListener(this);
        //设置不可见
        Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_close);
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set
        // here from its minimum size; without this the icon would have empty bounds and not show.
        // The same drawable instance is then shared by all three eye buttons.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        emailLabel.setCompoundDrawables(null, null, topDrawable, null);
        emailLabel.setTag("false"); //true:可见；false:不可见
        // Masked text input from the start, matching the "false" tag just set.
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailLabel.setOnClickListener(this);
        //设置不可见
        passwordInput.setCompoundDrawables(null, null, topDrawable, null);
        passwordInput.setTag("false"); //true:可见；false:不可见
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setOnClickListener(this);
        //设置不可见
        passwordConfirmInput.setCompoundDrawables(null, null, topDrawable, null);
        passwordConfirmInput.setTag("false"); //true:可见；false:不可见
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmInput.setOnClickListener(this);

        //旧密码输入监听事件
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when this field and the other two are non-blank after trimming;
                // e.g. old "abc", new "  ", confirm "x" leaves the tag at 0 because the new field
                // trims to empty. Each of the three watchers repeats this check with its own field
                // as s, so whichever field changes last decides the state.
                if (!"".equals(s.toString().trim()) && !"".equals(newPasswordEdit.getText().toString().trim()) && !"".equals(confirmPasswordEdit.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.binding_button);
                    loginButton.setTag(1);
                } else {
                    loginButton.setBackgroundResource(R.drawable.new_yalogin_button);
                    loginButton.setTag(0);
                }
            }
        });
        //密码输入监听事件
        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same three-field check, seen from the new password field.
                if (!"".equals(s.toString().trim()) && !"".equals(oldPasswordEdit.getText().toString().trim()) && !"".equals(confirmPasswordEdit.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.binding_button);
                    loginButton.setTag(1);
                } else {
                    loginButton.setBackgroundResource(R.drawable.new_yalogin_button);
                    loginButton.setTag(0);
                }

            }
        });
        //确认密码输入监听事件
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same three-field check, seen from the confirmation field.
                if (!"".equals(s.toString().trim()) && !"".equals(oldPasswordEdit.getText().toString().trim()) && !"".equals(newPasswordEdit.getText().toString().trim())) {
                    loginButton.setBackgroundResource(R.drawable.binding_button);
                    loginButton.setTag(1);
                } else {
                    loginButton.setBackgroundResource(R.drawable.new_yalogin_button);
                    loginButton.setTag(0);
                }
            }
        });

        // Reads the operator list from the parameter configuration; e.g. "a,b,c" splits into three
        // entries kept in order. An empty value leaves the list empty, which only matters once a
        // packet builder indexes into it.
        String futureLevelOperator = HsConfiguration.getInstance().getParamConfig().getConfig("future_level_operator");
        operatorInfo = new ArrayList<>();
        if (futureLevelOperator.length() > 0) {
            String[] operators = futureLevelOperator.split(",");
            for (String operator : operators) {
                operatorInfo.add(operator);
            }
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup container) {
        // Inflates the page layout into the base class container returned by getMainLayout; the
        // views looked up in onWellebexInitPage come from this layout.
        View.inflate(context, R.layout.new_yarevisetoo_layout, getMainLayout());
    }

@Override
public void onClick(View v) {

    // Dispatches on view id: the three eye buttons toggle their own field, and the submit button
    // runs the client-side gates.
    int id = v.getId();
    //密码
    if (id == R.id.button_password) {
            // Tag "true" means currently visible, so this branch masks again with the text-class
            // password type and restores the closed-eye icon. Any other tag value, including the
            // initial "false", goes to the reveal branch.
            if ("true".equals(emailLabel.getTag())) {
                oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                //设置不可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_close);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                emailLabel.setCompoundDrawables(null, null, topDrawable, null);
                emailLabel.setTag("false"); //true:可见；false:不可见
                // Changing the input type can move the caret, so it is put back after the last
                // character to let typing continue at the end.
                oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
            } else {
                // Reveal branch: switches to the visible-password variation and the open-eye icon.
                oldPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                //设置可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_open);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                emailLabel.setCompoundDrawables(null, null, topDrawable, null);
                emailLabel.setTag("true"); //true:可见；false:不可见
                oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
            }
    //密码
    } else if (id == R.id.button_passwordn) {
            // Same toggle as above, applied to the new password field and its button.
            if ("true".equals(passwordInput.getTag())) {
                newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                //设置不可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_close);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                passwordInput.setCompoundDrawables(null, null, topDrawable, null);
                passwordInput.setTag("false"); //true:可见；false:不可见
                newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
            } else {
                newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                //设置可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_open);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                passwordInput.setCompoundDrawables(null, null, topDrawable, null);
                passwordInput.setTag("true"); //true:可见；false:不可见
                newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
            }
    //确认密码
    } else if (id == R.id.button_toopasswordn) {
            // Same toggle, applied to the confirmation field and its button.
            if ("true".equals(passwordConfirmInput.getTag())) {
                confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                //设置不可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_close);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                passwordConfirmInput.setCompoundDrawables(null, null, topDrawable, null);
                passwordConfirmInput.setTag("false"); //true:可见；false:不可见
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
            } else {
                confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                //设置可见
                Drawable topDrawable = NewPersonReviseActivity.this.getResources().getDrawable(R.drawable.myinfo_eye_open);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                passwordConfirmInput.setCompoundDrawables(null, null, topDrawable, null);
                passwordConfirmInput.setTag("true"); //true:可见；false:不可见
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
            }
    //登录按钮
    } else if (id == R.id.button_loginn) {
            //未达到登录条件,禁用
            if (Integer.parseInt(loginButton.getTag().toString()) == 0) {
                // Tag 0 means at least one field is blank; the click is ignored without any
                // message.
                return;
            }
            //密码至少8位
            if (newPasswordEdit.getText().toString().trim().length() < 8) {
                // Length is counted after trim, so "abc1234 " counts 7 and is rejected here before
                // any network call. Only the new field is measured; the confirmation must match it
                // later in changePassword.
                Tool.showToast("请输入至少8位的密码!");
                return;
            }
            // All client-side gates passed; the remaining checks run inside changePassword.
            changePassword();
    }

}

    /**
     * Validates in a fixed order (old blank, then new blank or confirmation different, then old
     * equal to new), showing one toast and returning at the first failure. All comparisons use
     * trimmed plain text because encryption only happens afterwards. It then builds the form map
     * and header and posts asynchronously, so the method returns before any result arrives.
     */
    private void changePassword() {
        String old_paw = oldPasswordEdit.getText().toString().trim();
        if (Tool.isEmpty(old_paw)) {
            Tool.showToast("密码输入错误");
            return;
        }
        String stringNew = newPasswordEdit.getText().toString().trim();
        String stringConfirm = confirmPasswordEdit.getText().toString().trim();

        // Example: new "password1" with confirm "password2" fails equals and shows the mismatch
        // toast.
        if (Tool.isEmpty(stringNew) || !stringConfirm.equals(stringNew)) {
            ToastHelper.showPasswordMismatch();
            return;
        }

        // Reached only when new and confirmation match, so this compares the old password against
        // both.
        if (old_paw.equals(stringNew)) {
            Tool.showToast("新旧密码不能一致!");
            return;
        }
        // The client id sent with the request comes from the runtime configuration key client_id2.
        final String client = HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2");

        // Encryption applies only when the parameter is exactly the string "true"; otherwise the
        // three trimmed values are sent as typed.
        if ("true".equals(HsConfiguration.getInstance().getParamConfig().getConfig("person_center_need_encryption"))) {
            // 加密失败时，失败的一项及其后各项都置空
            String encryptedOld = "";
            String encryptedNew = "";
            String encryptedConfirm = "";
            try {
                encryptedOld = AES128CBCNoPaddingCrptUtil.encrypt(old_paw);
                encryptedNew = AES128CBCNoPaddingCrptUtil.encrypt(stringNew);
                encryptedConfirm = AES128CBCNoPaddingCrptUtil.encrypt(stringConfirm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            old_paw = encryptedOld;
            stringNew = encryptedNew;
            stringConfirm = encryptedConfirm;
        }

        // Fixed terminal descriptor parsed from a literal; its string form becomes the op_station
        // value below.
        final JSONObject json = JSONObject.parseObject("{\"terminal_platform\":\"6.3.6.1\",\"terminal_device\":\"Android\"}");

        // Final copies so the anonymous map initializer can capture them.
        final String finalOld_paw = old_paw;
        final String finalStringNew = stringNew;
        final String finalStringConfirm = stringConfirm;

        // Double-brace initialization creates an anonymous HashMap subclass holding the possibly
        // encrypted passwords, the client id and a station value.
        Map<String, String> map = new HashMap<String, String>() {{
            put("old_password", finalOld_paw);
            put("new_password", finalStringNew);
            put("confirm_password", finalStringConfirm);
            put("client_id", client);
            put("op_station",Tool.getOpStation());
        }};
        // Replaces the op_station put above, so the request carries the terminal JSON text rather
        // than the Tool.getOpStation value.
        map.put("op_station", json.toString());
        Map<String, String> head = new HashMap<>();
        // The access token is read under the runtime key access_tokrn and sent as a header, not in
        // the form.
        head.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        OkHttpUtils.post(ServerAddr.MODIFY_PASSWORD, map, head, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failure: the base callback handling runs first, then a generic
                // network toast.
                super.onFailure(call, e);
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // HTTP success alone is not enough; the JSON body must also carry result equal to
                // the string "0".
                if (response.isSuccessful()) {
                    // The body stream is read once here, since an OkHttp response body cannot be
                    // read a second time.
                    JSONObject jb = JSONObject.parseObject(response.body().string());
                    if ("0".equals(jb.getString("result"))) {
                        EventAction action = new EventAction();
                        action.setAction("phone_pwd_updated");
                        // Screens subscribed on the default EventBus learn of the change through
                        // this action name.
                        EventBus.getDefault().post(action);
                        //退出登录
                        HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
                        reset();
                        HsConfiguration.getInstance().setUserNickname("");
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");

                        //恢复到未注册状态
                        DBUtils dbUtils = DBUtils.getInstance(NewPersonReviseActivity.this);
                        // Insert when the user_password row is absent and update otherwise, so it
                        // exists and is empty afterwards.
                        if (dbUtils.getValue("user_password") == null) {
                            dbUtils.insertValue("user_password", "", "");
                        } else {
                            dbUtils.updateValue("user_password", "", "");
                        }
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
                        Tool.showToast("密码修改成功");
                        //退出登录
                        reset();
                        HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
                        HsConfiguration.getInstance().setUserNickname("");
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
                        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
                        //跳转到登陆界面
                        ForwardUtils.forward(NewPersonReviseActivity.this, "1-50-4");
                        finish();
                    } else {
                        // The server answered, but with a result other than "0".
                        ToastHelper.showFailure();
                    }
                } else {
                    // For a non-2xx status, it tries to read error_info from a JSON body. A body
                    // that is not JSON is caught and logged, and a missing or blank message falls
                    // back to a generic toast.
                    String info = null;
                    try {
                        JSONObject err = JSONObject.parseObject(response.body().string());
                        if (err != null)
                            info = err.getString("error_info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Tool.isEmpty(info))
                        Tool.showToast("请求失败!");
                    else
                        Tool.showToast(info);
                }
            }
        });
    }


    /**
     * Clears local user state without contacting the server: nickname, head image, runtime
     * password, the database password row, the registration flag and finally the user info held by
     * runtime configuration. The success paths call it before forwarding to the login route.
     */
    protected void reset() {
        //清空重置，不向服务发送退出请求
        HsConfiguration.getInstance().setUserNickname("");  //清除昵称
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_password", "");
        //清空保存的密码
        DBUtils dbUtils = DBUtils.getInstance(this);
        // Insert-or-update so the user_password row exists and is empty afterwards.
        if (dbUtils.getValue("user_password") == null) {
            dbUtils.insertValue("user_password", "", "");
        } else {
            dbUtils.updateValue("user_password", "", "");
        }
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
        //清除session
        HsConfiguration.getInstance().getRuntimeConfig().clearUserInfo();
    }


    /**
     * A wider wipe than reset: clears all runtime configuration and parameter data, restores the
     * text size preference, and writes version records for key2 values 3 and 4 with data2 "0".
     */
    protected void resetData() {
        HsConfiguration.getInstance().getRuntimeConfig().clearConfig();
        HsConfiguration.getInstance().getParamConfig().resetAllData();
        HsConfiguration.getInstance().getParamConfig().clearLocalValues();

        resetTextSizePref();
        DBUtils dbUtils = DBUtils.getInstance(getApplicationContext());
        saveDbRecord(dbUtils, "version", "", 3, "", "", "0");
        saveDbRecord(dbUtils, "version", "", 4, "", "", "0");
    }

    /**
     * commit writes the preference synchronously before returning, so the default text size "16"
     * is stored by the time resetData goes on.
     */
    private void resetTextSizePref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_content_text_size_key", "16");
        editor.commit();
    }

    /**
     * Upsert keyed by table name, key2 and key3. key1 is written but is not part of the lookup, so
     * two calls differing only in key1 update the same record.
     */
    private void saveDbRecord(DBUtils dbUtils, String tableName, String key1, int key2, String key3, String data, String data2) {
        if (dbUtils.queryTyped(tableName, key2, key3) == null) {
            dbUtils.insertTyped(tableName, key2, key1, key3, data, data2);
        } else {
            dbUtils.updateTyped(tableName, key2, key1, key3, data, data2);
        }
    }

    /**
     * Receives replies for packets sent through MacsNetManager and chains them: a 719002 reply
     * triggers the 719087 request, and a 719087 reply finishes the flow. Any non-zero return code
     * stops the chain with a toast, and unlisted function ids are ignored.
     */
    Handler networkHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The cast assumes every message carries an INetworkEvent; any other object throws
            // ClassCastException.
            INetworkEvent event = (INetworkEvent) msg.obj;

            if (event.getReturnCode() != 0) { // 请求失败
                Tool.showToast("统一认证修改密码失败！");
                return;
            }

            switch (event.getFunctionId()) { // 功能号
                case 719002:
                    TablePacket tablePacket = new TablePacket(event.getMessageBody());
                    // The auth_id from the first reply is copied into the second request, which is
                    // why this step must follow 719002.
                    String authId = tablePacket.getInfoByParam("auth_id");
                    TablePacket packet = new TablePacket(5027, 719087);
                    packet.setInfoByParam("auth_id", authId);
                    // Passwords are taken from the fields at reply time, untrimmed and
                    // unencrypted, unlike the HTTP path in changePassword. Edits made while the
                    // first request is pending change what is sent.
                    packet.setInfoByParam("password", newPasswordEdit.getText().toString());
                    packet.setInfoByParam("password_old", oldPasswordEdit.getText().toString());
                    packet.setInfoByParam("password_type", "2");
                    packet.setInfoByParam("app_system_id", "1");
                    packet.setInfoByParam("terminal_way", "1000");
                    packet.setInfoByParam("op_station", HsConfiguration.getInstance().getParamConfig().getConfig("future_level_mac"));
                    // Needs at least three operator entries; see operatorInfo.
                    packet.setInfoByParam("operator_no", operatorInfo.get(0));
                    packet.setInfoByParam("op_password", operatorInfo.get(1));
                    packet.setInfoByParam("op_branch_no", operatorInfo.get(2));
                    MacsNetManager.sendBizPacket(packet, networkHandler);
                    break;

                case 719087:
                    // The second step succeeded: logs out of trading, disables auto-login and
                    // forwards to the login route.
                    ToastHelper.showSuccess();
                    HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
                    ForwardUtils.forward(NewPersonReviseActivity.this, "1-50-4");
                    finish();
                    break;

            }

        }
    };

    /**
     * Looks up the app client id bound to client_id, then either logs out at once when none is
     * found or starts the two-packet exchange for accountName. Both ids are cleared first, so a
     * failed or empty lookup reads as "" below.
     */
    private void loadClientIdAndLogin(final String client_id, final String accountName) {
        pendingClientId = "";
        appClientId = "";
        // 获取绑定的机构的交易客户端的代码
        Map<String, String> params = new HashMap<String, String>(2) {{
            put("client_id", client_id);
            put("app_type", "115");
        }};
        Map<String, String> head = new HashMap<String, String>() {{
            put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        }};
        // Asynchronous GET; the branch chosen below runs in the callback once the response
        // arrives.
        OkHttpUtils.get(ServerAddr.APP_CLIENT_INFO, params, head, new FailureCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                Tool.showToast("网络异常,请检查网络!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    // An empty body, a non-2xx status, an empty array or unparsable JSON all leave
                    // appClientId as "". Only the first array element's app_client_id is used,
                    // e.g. [{"app_client_id":"x"},{...}] gives "x".
                    if (res == null || "".equals(res)) {
                        appClientId = "";
                    } else {
                        try {
                            JSONArray data = JSONArray.parseArray(res);
                            if (data.size() > 0) {
                                JSONObject client = (JSONObject) data.get(0);
                                appClientId = client.getString("app_client_id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    appClientId = "";
                }

                // With no client id, the flow counts as done: it shows success, wipes login state
                // and forwards to the login route.
                if ("".equals(appClientId)) {
                    ToastHelper.showSuccess();
                    HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_auto_login", "false");
                    reset();

                    HsConfiguration.getInstance().setUserNickname("");
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("user_head_image", "");
                    //恢复到未注册状态
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_registed", "false");
                    //跳转到登陆界面
                    ForwardUtils.forward(NewPersonReviseActivity.this, "1-50-4");
                    finish();

                } else {
                    // 调用用户验证接口
                    TablePacket packet = new TablePacket(5027, 719002);
                    // First step of the exchange; its reply arrives in networkHandler under
                    // function id 719002 and carries the auth_id for the next step.
                    packet.setInfoByParam("login_account", accountName);
                    packet.setInfoByParam("login_way", "5");
                    packet.setInfoByParam("app_system_id", "1");
                    packet.setInfoByParam("terminal_way", "1000");
                    packet.setInfoByParam("operator_no", operatorInfo.get(0));
                    packet.setInfoByParam("op_password", operatorInfo.get(1));
                    packet.setInfoByParam("op_branch_no", operatorInfo.get(2));
                    packet.setInfoByParam("op_station", HsConfiguration.getInstance().getParamConfig().getConfig("future_level_mac"));
                    MacsNetManager.sendBizPacket(packet, networkHandler);
                }
                // The base callback's onResponse runs last, after the body has been consumed and
                // the chosen branch has run.
                super.onResponse(call, response);
            }

        });
    }
}
