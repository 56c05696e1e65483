/*
 * Closes the user's personal-center account after checks on the phone number, an SMS code and, in
 * one mode, a password. onWellebexInitPage fixes the mode from UicServerAddr.isUicEnabled(). When
 * that is disabled, passwordHidden is true, the password row is hidden, the code is requested
 * through RequestAPI, and logoff posts to ServerAddr.USER_LOGOFF_URL. When it is enabled, both
 * calls go to UicServerAddr URLs with an access token, and the password is sent as well. A tap on
 * either button first checks the phone. The logoff button then opens a confirmation dialog whose
 * confirm button starts the request. Success is shown through mHandler: it posts a UserLogoutEvent
 * and finishes the page. A successful code request starts a 60-second countdown on the send
 * button, and onDestroy cancels the countdown and clears mHandler.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.business.constant.UicServerAddr;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.ToastHelper;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.UserLogoutEvent;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

//注销个人账户
public class NewUserLogOffActivity extends AbstractBaseActivity implements View.OnClickListener {
    /** 手机号*/
    private EditText phoneEdit;
    /** 验证码*/
    private EditText codeEdit;
    /** 获取验证码*/
    private Button sendCodeButton;
    /** 注销个人账户*/
    private Button logoffButton;
    /**是否隐藏密码输入*/
    private boolean passwordHidden=true;
    /*密码输入*/
    private EditText passwordEdit;
    /*密码查看*/
    private Button eyeButton;
    /**
     * Holds at most one live timer. startCountDown cancels the previous one before replacing it,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /** 验证码发送成功后的处理，由页面持有强引用*/
    private Runnable smsCodeSentRunnable;

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onWellebexInitPage() {
        //适配顶部字体颜色与背景颜色
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // mHandler is bound to the looper of the thread running page setup, so network callbacks
        // can post UI work onto it.
        mHandler = new Handler(Looper.myLooper());
        // Both the request paths and the field validation branch on this flag for the rest of the
        // page's life.
        passwordHidden = !UicServerAddr.isUicEnabled();
        phoneEdit=(EditText)findViewById(R.id.edit_phone);
        codeEdit=(EditText)findViewById(R.id.edit_code);
        sendCodeButton=(Button)findViewById(R.id.btn_send_code);
        logoffButton=(Button)findViewById(R.id.btn_logoff);
        passwordEdit=(EditText)findViewById(R.id.edit_password);
        eyeButton=(Button)findViewById(R.id.button_password);
        View pwdView = findViewById(R.id.container_psw);

        //默认隐藏密码
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Drawable drawable = getResources().getDrawable(R.drawable.myinfo_eye_close);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        eyeButton.setCompoundDrawables(null, null, drawable, null);
        // A single watcher serves all three fields, so an edit to any of them recomputes the
        // logoff button's background.
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        sendCodeButton.setOnClickListener(this);
        logoffButton.setOnClickListener(this);
        eyeButton.setOnClickListener(eyeToggleListener);
        // In SMS-only mode the password row is gone and its contents are never read or sent.
        pwdView.setVisibility(passwordHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * 这个Activity的具体界面
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup viewContainer) {
        View.inflate(context, R.layout.new_userlogoff_layout, this.getMainLayout());
    }

    @Override
    public void onClick(View view) {
        // The phone check comes before the button branch, so both buttons do nothing but show the
        // length error unless the trimmed phone has exactly 11 characters. For example, a
        // 10-character entry is rejected here.
        int id = view.getId();
        String phone = phoneEdit.getText().toString().trim();
        if (Tool.isEmpty(phone) || phone.length() != 11) {
            ToastHelper.showPhoneLengthError();
            return;
        }
        if (id == R.id.btn_send_code) {
            if (passwordHidden) {
                sendSmsCodeByRequestApi(phone);
            } else {
                sendSmsCodeByOkHttp(phone);
            }
        } else if (id == R.id.btn_logoff) {
            // The code must be non-empty in both modes. The password is validated only when the
            // password row is shown.
            String smsCode = codeEdit.getText().toString().trim();
            if (Tool.isEmpty(smsCode)) {
                Tool.showToast("请输入验证码");
                return;
            }
            if (!passwordHidden) {
                String password = passwordEdit.getText().toString().trim();
                if (!Tool.isValidPassword(password)) {
                    ToastHelper.showPasswordMinLength();
                    return;
                }
            }
            FutureTradeDialog.getInstance().createDialog(this, 18, "您是否确认注销个人中心账户\n此操作不可撤销");
            // The confirm listener reads the fields again when confirm is pressed rather than
            // reusing the values checked above.
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FutureTradeDialog.getInstance().dismiss();
                    if (passwordHidden) {
                        logoffWithSmsCode(getTrimmedText(phoneEdit), getTrimmedText(codeEdit));
                    } else {
                        logoffWithPassword(getTrimmedText(phoneEdit), getTrimmedText(codeEdit), getTrimmedText(passwordEdit));
                    }
                }
                private String getTrimmedText(EditText edit) {
                    return edit.getText().toString().trim();
                }
            });
            FutureTradeDialog.getInstance().show();
        }
    }

    /**
     * Switches the password field between hidden and visible and swaps the button's icon to match.
     */
    View.OnClickListener eyeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = findEditByButtonId(v.getId());
            if (editText == null) return;
            int inputType = editText.getInputType();
            int resId = toggleEyeIcon(editText, inputType);
            if (resId == 0) return;
            if (!(v instanceof Button)) return;
            Button button = (Button) v;
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(null, null, drawable, null);
        }

        private EditText findEditByButtonId(int id) {
            // Only the eye button maps to a field. For any other id the listener returns without
            // change.
            if (id == eyeButton.getId()) {
                return passwordEdit;
            }
            return null;
        }

        private int toggleEyeIcon(EditText editText, int inputType) {
            int resId = 0;
            // The input type is matched exactly. TEXT|PASSWORD becomes TEXT|VISIBLE_PASSWORD with
            // the open icon, and the reverse gives the closed icon. Any other type leaves resId at
            // 0, so the caller keeps the icon as it is.
            if ((InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD) == inputType) {
                resId = R.drawable.myinfo_eye_open;
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else if ((InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == inputType) {
                resId = R.drawable.myinfo_eye_close;
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            return resId;
        }
    };

    private void sendSmsCodeByRequestApi(String userPhone) {
        Map<String, String> map = new HashMap<String, String>(5);
        map.put("business_type", "4");
        map.put("mobile_tel", userPhone);
        map.put("channel", Tool.getChannelId());
        map.put("channel_name", getResources().getString(R.string.app_name));
        // The runnable is kept in a field because SmsCodeHandler holds it only weakly. Without
        // this strong reference it could be collected before the reply, and the countdown would
        // never start.
        smsCodeSentRunnable = new Runnable() {
            @Override
            public void run() {
                startCountDown();
                ToastHelper.showCodeSent();
            }
        };
        // The reply reaches SmsCodeHandler, which on success posts the runnable to mHandler.
        RequestAPI.requestSmsCode(map, new SmsCodeHandler(mHandler, smsCodeSentRunnable));
    }

    /**
     * The class is static and holds its targets through weak references, so it does not keep the
     * page alive while a request is pending. If either reference has been cleared, a success reply
     * is dropped silently.
     */
    private static class SmsCodeHandler extends Handler {
        private WeakReference<Handler> handlerRef;
        private WeakReference<Runnable> runnableRef;

        public SmsCodeHandler(Handler handler, Runnable runnable) {
            this.handlerRef = new WeakReference<>(handler);
            this.runnableRef = new WeakReference<>(runnable);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast without a check, so every message sent here must carry an
            // INetworkEvent.
            INetworkEvent networkEvent = (INetworkEvent) msg.obj;
            // A return code of 0 triggers the runnable only when the function id is 710001. With
            // any other id nothing happens. A nonzero return code shows the event's error info.
            if (networkEvent.getReturnCode() == 0) {
                if (networkEvent.getFunctionId() == 710001) {
                    if (handlerRef.get() != null && runnableRef.get() != null) {
                        handlerRef.get().post(runnableRef.get());
                    }
                }
            } else {
                Tool.showToast(networkEvent.getErrorInfo());
            }
        }
    }
    /**
     * The access token is sent both as a form parameter and as a header, and the user id comes
     * from the client_id2 runtime value.
     */
    private void sendSmsCodeByOkHttp(String userPhone) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("busin_type", "0");
        parmas.put("mobile_tel", userPhone);
        parmas.put("org_code", Tool.getChannelId());
        parmas.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        parmas.put("user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));

        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));

        OkHttpUtils.post(UicServerAddr.getSendSmsCodeUrl(), parmas, headers, new FailureCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                // An empty body or one that fails to parse as JSON returns with no message.
                // Success means the body has no error_no key. If error_no is present and nonzero,
                // its error_info is shown. If it is 0, nothing is shown and the countdown does not
                // start.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject body = null;
                    try {
                        body = new JSONObject(response.body().string());
                    } catch (Exception e) {
                    }
                    if (body == null) {
                        return;
                    }
                    if (!body.has("error_no")) {
                        // The countdown and toast are posted to mHandler so they run on the thread
                        // that owns the send button.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCountDown();
                                ToastHelper.showCodeSent();
                            }
                        });
                    } else {
                        long error_no = body.optLong("error_no");
                        String error_info = body.optString("error_info");
                        if (0 != error_no) {
                            Tool.showToast(error_info);
                        }
                    }
                } else {
                    Tool.showToast(response.message());
                }
            }
        });
    }

    /**
     * The button is disabled and greyed out for 60 seconds in 1-second ticks. Each tick shows
     * whole seconds left; for example, 59400 ms becomes "59S" through integer division. onFinish
     * restores the label, the colour and clickability.
     */
    private void startCountDown() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        sendCodeButton.setTextColor(getResources().getColor(R.color._89898b));
        sendCodeButton.setFocusable(false);
        sendCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(String.format("%sS", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setTextColor(getResources().getColor(R.color._FF6C54_));
                sendCodeButton.setFocusable(true);
                sendCodeButton.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    //输入框的变化，用于判断注销按钮的是否可用
    TextWatcher textWatcher =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // In SMS mode the check needs an 11-character phone and a non-empty code; password
            // mode also needs a non-empty password. Only the background changes here; the button
            // stays enabled, so onClick repeats the checks. For example, in password mode an
            // 11-character phone with code "123456" and an empty password gives false.
            boolean isClickable = passwordHidden ? !("".equals(phoneEdit.getText().toString().trim()))
                    && 11 == phoneEdit.getText().toString().trim().length()
                    && !("".equals(codeEdit.getText().toString().trim()))
                    : !("".equals(phoneEdit.getText().toString().trim()))
                    && 11 == phoneEdit.getText().toString().trim().length()
                    && !("".equals(codeEdit.getText().toString().trim()))
                    && !("".equals(passwordEdit.getText().toString().trim()));
            if (isClickable){//可以点击
                logoffButton.setBackgroundResource(R.drawable.binding_button);
            }else{//不可点击
                logoffButton.setBackgroundResource(R.drawable.new_yalogin_button);
            }
        }
    };

    /**
     * Unlike the password path, this request sends camelCase keys and carries no access token.
     */
    private void logoffWithSmsCode(String phone, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        params.put("channel", Tool.getChannelId());
        params.put("mobileTel", phone);
        params.put("authCheckCode", smsCode);

        OkHttpUtils.post(ServerAddr.USER_LOGOFF_URL, params, new FailureCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-success HTTP responses are passed to FailureCallback's own handling before
                // returning.
                if (!response.isSuccessful()) {
                    super.onResponse(call, response);
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                JSONObject body = null;
                try {
                    // A body that fails to parse shows a failure toast. body then stays null, so
                    // the check below ends the method.
                    body = new JSONObject(response.body().string());
                } catch (Exception e) {
                    Tool.showToast("注销失败，请稍后重试");
                }
                if (body == null) {
                    return;
                }
                // This endpoint signals success by the presence of a result key, while the
                // password path treats the absence of error_no as success. Without result,
                // error_info is shown.
                if (body.has("result")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Tool.showToast("注销成功");
                            // 推送事件到event bus
                            EventBus.getDefault().post(new UserLogoutEvent(true));
                            // The EventBus post lets subscribers react to the logout before this
                            // page closes.
                            finish();
                        }
                    });
                } else {
                    Tool.showToast(body.optString("error_info"));
                }
            }
        });
    }

    private void logoffWithPassword(String phone, String sms, String password) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));
        parmas.put("user_id", HsConfiguration.getInstance().getRuntimeConfig().getConfig("client_id2"));
        parmas.put("org_code", Tool.getChannelId());
        parmas.put("mobile_tel", phone);
        parmas.put("sms_code", sms);
        // Encryption depends on the person_center_need_encryption parameter. If encryption fails,
        // a toast is shown and no request is sent. Otherwise the password is sent as typed.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("person_center_need_encryption")) {
            try {
                password = AES128CBCNoPaddingCrptUtil.encrypt(password, "AES/CBC/PKCS5Padding");
            } catch (Exception e) {
                Tool.showToast("注销失败，请稍后重试");
                return;
            }
        }
        parmas.put("user_password", password);

        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", HsConfiguration.getInstance().getRuntimeConfig().getConfig("access_tokrn"));

        // The response is handled as in sendSmsCodeByOkHttp, but success here ends the page
        // instead of starting the countdown.
        OkHttpUtils.post(UicServerAddr.getLogoffUrl(), parmas, headers, new FailureCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject body = null;
                    try {
                        body = new JSONObject(response.body().string());
                    } catch (Exception ex) {
                    }
                    if (body == null) {
                        return;
                    }
                    if (!body.has("error_no")) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Tool.showToast("注销成功");
                                // 推送事件到event bus
                                EventBus.getDefault().post(new UserLogoutEvent(true));
                                finish();
                            }
                        });
                    } else {
                        long error_no = body.optLong("error_no");
                        String error_info = body.optString("error_info");
                        if (0 != error_no) {
                            Tool.showToast(error_info);
                        }
                    }
                } else {
                    Tool.showToast(response.message());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further ticks from touching the button.
        // removeCallbacksAndMessages(null) drops any success runnables already queued on mHandler,
        // so a queued logoff result does not toast or finish after destroy.
        super.onDestroy();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
