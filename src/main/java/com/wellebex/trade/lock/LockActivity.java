/*
 * Shows a lock screen for the current trade session: the user either re-enters the session
 * password to unlock or confirms a logout. The session is read from the trade configuration both
 * when the object is built and when the page initialises; if it is missing on resume, the user is
 * logged out at once. The header back button is hidden and the back key is swallowed, so unlock
 * and logout are the only ways out. A correct password sends an unlock request, clears the
 * session's locked flag, optionally forwards to the route id passed in the "id" extra, and
 * finishes.
 */
package com.wellebex.trade.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.utils.MyCount;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.utils.TradeTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockActivity extends TradeAbstractActivity {

    /**
     * Read once at construction and again in onWellebexInitPage; onResume and the unlock handler
     * rely on this field, not on a fresh lookup.
     */
    Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
    Button unlockButton, logoutButton;
    EditText passwordInput;
    TextView clientIdView, usernameView;

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();

        passwordInput = findViewById(R.id.pwdEt);
        session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        clientIdView = findViewById(R.id.client_id);
        usernameView = findViewById(R.id.username);
        // With no session the labels keep their layout text; onResume then calls logout().
        if (session != null) {
            clientIdView.setText(session.getClientId());
            usernameView.setText(session.getUserName() + ":");
        }
        unlockButton = findViewById(R.id.unlock_btn);
        logoutButton = findViewById(R.id.logout_btn);
        unlockButton.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();
        mHeaderView.setItemVisibility("head_btn_back", View.GONE); // 屏蔽返回键
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after page init, so a session that is still null here means nothing can be
        // unlocked, and the user is sent through the full logout.
        if (session == null) {
            logout();
        }
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup root) {
        View.inflate(context, R.layout.lock_activity, getMainLayout());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared every time this screen leaves the foreground, including after a successful
        // unlock finishes it.
        MyCount.getInstance().lockRequired = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here, together with the empty onBackPressed and the hidden header
        // button, keeps the user on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Ends the trade login, clears the UI view stack and the session list, and resets MyCount. It
     * forwards to route "1-21-1" while this activity is still alive, then finishes every activity
     * tracked by HsActivityManager.
     */
    private void logout() {
        HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
        UiManager.getInstance().getViewStack().clear();
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
        MyCount.getInstance().reset();
        ForwardUtils.forward(this, "1-21-1");
        HsActivityManager.getInstance().finishAllActivities();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Context context = LockActivity.this;
            int viewId = view.getId();
            if (viewId == R.id.unlock_btn) {
                // When there is no session the stored password is taken as the empty string.
                String reference = "";
                if (session != null) {
                    reference = session.getPassword();
                }
                final String reference1 = reference;
                String passwordInputValue = passwordInput.getText().toString();
                // The typed text must match the session password exactly, compared as
                // case-sensitive strings.
                if (reference1.equals(passwordInputValue)) {
                    String time = "";
                    // The time is appended straight after the success text with no separator; if
                    // formatting throws, the toast shows the text alone.
                    try {
                        Date currentTime = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        time = formatter.format(currentTime);
                    } catch (Exception ex) {

                    }
                    TradeTools.showToastText("解锁成功" + time);

                    // 解锁动作
                    Handler callbackHandler = new Handler();
                    // A plain Handler on the calling thread's looper is given as the reply target.
                    TablePacket packet = new TablePacket(104, 233);
                    RequestAPI.sendRequest(packet, callbackHandler);
                    if (session != null) {
                        session.setLocked(false);
                    }

                    // A caller can pass a route id in the "id" extra; the launching intent is
                    // handed on with it, so the user returns there after unlocking. Without the
                    // extra the screen just finishes.
                    Intent intent = getIntent();
                    if (intent != null) {
                        String tmpid = intent.getStringExtra("id");
                        if (tmpid != null) {
                            ForwardUtils.forward(LockActivity.this, tmpid, intent);
                        }
                    }
                    LockActivity.this.finish();
                } else {
                    TradeTools.showToastText("密码错误，请重新输入");
                    // Clearing the field after a wrong password means the next attempt starts from
                    // empty input.
                    passwordInput.setText("");
                }
            } else if (viewId == R.id.logout_btn) {
                // The dialog is a singleton. Its confirm button gets a new listener on each logout
                // click, after createDialog; confirming dismisses it and runs the same logout()
                // used when the session is missing.
                FutureTradeDialog.getInstance().createDialog(context, 18, "确认是否退出登录");

                // 设置对话框上面的按钮回调方法
                FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FutureTradeDialog.getInstance().dismiss();
                        logout();
                    }
                });
                FutureTradeDialog.getInstance().show();
            }
        }
    };
}
