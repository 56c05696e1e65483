/*
 * Checks the phone and password typed on the login page, writes them into the shared runtime
 * configuration and asks the UnPushMsgUtils singleton to log in, with this page registered as its
 * listener. The result comes back through the UnPushMsgListener callbacks. Only onLoginSuccess
 * acts: it routes onward using the extras of the intent that opened this page, then finishes. The
 * listener is cleared in onDestroy so the singleton stops calling into this page.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.inter.UnPushMsgListener;
import com.wellebex.business.utils.ToastHelper;
import com.wellebex.business.utils.UnPushMsgUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.io.Serializable;

/**
 * 用户登录（1-50-4）：手机号和密码存入运行配置，由 UnPushMsgUtils 的登录（ServerAddr.USER_LOGIN）登录用户中心，
 * 服务端的错误信息由它提示。成功后查询绑定账户；调用方带 icon_home_data 时发出 user_login_success 广播，
 * 否则打开 next_activity_id（next_next_activity_id 作为它的 next_activity_id），都没有且没有别的页面时打开首页。
 */
public class UserLoginActivity extends AbstractBaseActivity implements View.OnClickListener, UnPushMsgListener {
    /** 手机号*/
    private EditText phoneEdit;
    /** 密码*/
    private EditText passwordEdit;

    /**
     * Keeps the two inputs because both onClick and onLoginSuccess read them again; the button is
     * the only view given this page as its click listener.
     */
    @Override
    protected void onWellebexInitPage() {
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewContainer) {
        // Inflates into getMainLayout() rather than the viewContainer argument, so the form goes
        // into the base page's main area.
        View.inflate(context, R.layout.new_userlogin_layout, this.getMainLayout());
    }

    @Override
    public void onClick(View view) {
        // Both values are trimmed first, so surrounding spaces never count toward the 11-character
        // length or the password rule; only the length of the phone is checked here.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (Tool.isEmpty(phone) || phone.length() != 11) {
            ToastHelper.showPhoneLengthError();
            return;
        }
        // Tool.isValidPassword decides validity; on either failure a toast is shown and nothing is
        // stored or sent.
        if (!Tool.isValidPassword(password)) {
            ToastHelper.showPasswordMinLength();
            return;
        }
        // restoreLogin reads these, keeps the password in the database and logs in
        RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
        // The auto-login flag is stored as the string "true" together with the credentials, before
        // any result is known.
        runtimeConfig.setConfig("user_telephone", phone);
        runtimeConfig.setConfig("user_password", password);
        runtimeConfig.setConfig("user_auto_login", "true");
        // The listener is registered before the login starts so the result is delivered to this
        // page.
        UnPushMsgUtils.getInstance().setListener(this);
        UnPushMsgUtils.getInstance().restoreLogin();
    }

    @Override
    public void onLoginSuccess() {
        // Stores the phone, trimmed as in onClick, and starts the bound-account query before any
        // routing.
        HsConfiguration.getInstance().setUserTelephone(phoneEdit.getText().toString().trim());
        HsConfiguration.getInstance().getBindAccountConfig().queryAccountList();
        Intent intent = getIntent();
        Serializable iconHomeData = intent.getSerializableExtra("icon_home_data");
        String nextId = intent.getStringExtra("next_activity_id");
        // The three branches are exclusive and checked in order: icon_home_data wins over
        // next_activity_id, and the main page opens only when neither is present and the activity
        // stack holds at most one entry, for example this page alone.
        if (iconHomeData != null) {
            Intent success = new Intent(CenterControlUtils.userLoginSuccess);
            success.putExtra("icon_home_data", iconHomeData);
            LocalBroadcastManager.getInstance(this).sendBroadcast(success);
        } else if (nextId != null) {
            // Copies the incoming intent so its other extras reach the next page, but drops this
            // page's routing and title extras; next_next_activity_id moves up one level, e.g.
            // next=A, next_next=B opens A carrying next_activity_id B.
            Intent next = new Intent(intent);
            next.removeExtra("activity_id");
            next.removeExtra("title_name");
            next.removeExtra("next_activity_id");
            next.removeExtra("next_next_activity_id");
            if (intent.getStringExtra("next_next_activity_id") != null) {
                next.putExtra("next_activity_id", intent.getStringExtra("next_next_activity_id"));
            }
            ForwardUtils.forward(this, nextId, next);
        } else if (HsActivityManager.getInstance().getActivityStack().size() <= 1) {
            ForwardUtils.forward(this, ForwardUtils.MAIN_PAGE);
        }
        // Finishes in every branch, including when nothing is opened because other pages remain on
        // the stack.
        finish();
    }

    /**
     * Login state changes and account checks need no handling on this page.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
    }

    @Override
    public void onCheckResult(boolean hasAccount) {
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops later login results from reaching a destroyed page.
        super.onDestroy();
        UnPushMsgUtils.getInstance().setListener(null);
    }
}
