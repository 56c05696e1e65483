/*
 * Lets the user change a trade password: pick a password type, type old, new and confirm values,
 * pass local checks, accept a confirm dialog, and send the change through
 * RequestAPI.modifyPassword. The password types offered come from TradeSysConfig switches, chosen
 * by the session's trade type in bizType. The reply reaches resultHandler, which decodes a futures
 * or option packet, may store the new password in the current session, and then logs out or
 * finishes. The submit and confirm listeners share the captured input fields, selectedTypeName and
 * passwordTypeCode. finish() first runs forwardAfterChange, and an EventBus subscription shows
 * loading-failure toasts between registration at page init and onDestroy.
 */
package com.wellebex.trade.password;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsModifyClientPasswdPacket;
import com.wellebex.armo.sdk.common.busi.trade.option.OptionChangeUserPwdPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.quote.dialog.BottomDialog;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeSysConfig;
import com.wellebex.common.event.LoadIngDismissEvent;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.widget.toast.HsToast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票--修改密码
 */
public class PasswordActivity extends TradeAbstractActivity {

    /**
     * Set from the edit boxes at submit time and read later by the confirm-button listener, so the
     * request sends what was typed when submit was pressed.
     */
    String oldPwd;
    String newPwd;
    String checkPwd;
    /**
     * Code sent with the request, derived from the shown type label at submit.
     */
    String passwordTypeCode;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText checkPwdEdit;
    private Button submitButton;

    private TextView typeTextView;

    CharSequence[] typeItems = null;
    private View typeLayout;
    private ArrayList<String> typeNames;
    private ArrayList<String> pushDownNames;
    /**
     * Rebuilt on every tap of the type label rather than reused.
     */
    BottomDialog typeDialog;

    // 1: 默认, 2: 期货, 3: 黄金, 4: 期权
    private int bizType = 1;
    /**
     * Label of the type being changed, stored at submit; the futures success path uses it in the
     * toast and to decide whether the session password is replaced.
     */
    private CharSequence selectedTypeName = null;
    /**
     * Stays 0 unless onItemClick sets it; both success paths update the session password only
     * while it is 0.
     */
    public int passType = 0;

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();
        // Must stay paired with the unregister in onDestroy, or the subscriber would be registered
        // twice or left registered after the page is gone.
        EventBus.getDefault().register(this);

        // Falls back to 1 (default) when no trade session exists, so the else-branch switches in
        // initTypeNames are used.
        bizType = 1;
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
            bizType = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getTradeType().getType();
        }
        // Must run before initViews, which reads typeNames and stops early when the list is empty.
        initTypeNames();
        initViews();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup main) {
        View.inflate(context, R.layout.trade_password_activity, getMainLayout());
    }

    /**
     * Builds the selectable labels from config switches; for example, with only 1-21-2 and 1-21-16
     * enabled in the default branch, the list is [交易密码, 通讯密码] and 交易密码 is shown first.
     */
    private void initTypeNames() {
        typeNames = new ArrayList<String>();
        if (bizType == 3) {
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-9-6-1")) {
                typeNames.add("交易密码");
            }
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-9-6-2")) {
                typeNames.add("资金密码");
            }
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-9-6-3")) {
                typeNames.add("通讯密码");
            }
        } else if (bizType == 4) {
            // 期权的密码子节点再去取，不从该节点取一级
            for (TradeSysConfig.TradeSysConfigItem item : HsConfiguration.getInstance().getTradeSysConfig().getItems("option", "1-21-2", null)) {
                // Option item names are used as they stand; submit maps a label to a code by exact
                // text, so any name other than 通讯密码 or 交易密码 is sent as code "1".
                typeNames.add(item.getName());
            }
        } else {
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-2")) {
                typeNames.add("交易密码");
            }
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-12")) {
                typeNames.add("资金密码");
            }
            if (HsConfiguration.getInstance().getTradeSysConfig().isItemEnabled("1-21-16")) {
                typeNames.add("通讯密码");
            }
        }
    }

    private void initViews() {

        oldPwdEdit = (EditText) findViewById(R.id.oldpwd);
        newPwdEdit = (EditText) findViewById(R.id.newpwd);
        checkPwdEdit = (EditText) findViewById(R.id.checkpwd);
        typeLayout = findViewById(R.id.tr_pwd_type);

        // The input tip is visible only when the channel id equals the literal in this line;
        // otherwise it is removed from layout.
        findViewById(R.id.input_tip_tv).setVisibility(Tool.getChannelId().equals("tzyjgtjaqh") ? View.VISIBLE : View.GONE);
        typeTextView = (TextView) findViewById(R.id.pwdTypeSpinner);
        // With no types, neither the type picker nor the submit button gets a listener, so
        // submitting does nothing.
        if (typeNames == null || typeNames.size() == 0) {
            return;
        }
        if (typeNames.size() > 0) {
            typeTextView.setText(typeNames.get(0));
        }
        // A show_types extra replaces the default label and hides the picker, so that text alone
        // decides the type code at submit.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("show_types"))) {
            // 已指定密码类型时隐藏类型选择
            typeTextView.setText(getIntent().getStringExtra("show_types"));
            typeLayout.setVisibility(View.GONE);
        }
        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog = new BottomDialog(PasswordActivity.this, false);
                if (v.getId() == R.id.pwdTypeSpinner) {
                    typeDialog.setItems(typeNames);
                    BottomDialog.Dialogcallback mycallback = new BottomDialog.Dialogcallback() {
                        @Override
                        public void dialogdo(int position) {
                            // Clearing all three boxes on a type change keeps input typed for one
                            // password type from being sent under another.
                            typeTextView.setText(typeNames.get(position));
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            checkPwdEdit.setText("");
                        }
                    };
                    typeDialog.setCallback(mycallback);
                    typeDialog.show();
                }
            }
        });

        submitButton = (Button) findViewById(R.id.submit_ok_button);
        //新样式下颜色
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            submitButton.setBackgroundResource(R.drawable.submit_shape_blue);
        }
        submitButton.setOnClickListener(new View.OnClickListener() { // 提交按钮
                    @Override
                    public void onClick(View v) {
                        oldPwd = oldPwdEdit.getText().toString();
                        newPwd = newPwdEdit.getText().toString();
                        checkPwd = checkPwdEdit.getText().toString();

                        // 判断输入项是否为空
                        if (TextUtils.isEmpty(oldPwd)) {
                            //请输入旧密码
                            TradeTools.showToastText("请输入旧密码!");
                            return;
                        }
                        if (TextUtils.isEmpty(newPwd)) {
                            //请输入新密码
                            TradeTools.showToastText("请输入新密码!");
                            return;
                        }
                        if (TextUtils.isEmpty(checkPwd)) {
                            //请输入确认密码
                            TradeTools.showToastText("请输入确认密码!");
                            return;
                        }
                        // 检查新、确认密码是否一致
                        if (!newPwd.equals(checkPwd)) {
                            //两个密码输入不一致,请重试
                            TradeTools.showToastText("密码输入不一致,请重试!");
                            // A mismatch or reuse clears all three boxes, including the old
                            // password, so the user re-enters everything.
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            checkPwdEdit.setText("");
                            return;
                        }
                        if (newPwd.equals(oldPwd)) {
                            //新旧密码不能相同
                            TradeTools.showToastText("新旧密码不能相同,请重试!");
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            checkPwdEdit.setText("");
                            return;
                        }
                        // Maps the label to a code: 通讯密码 gives "3", 交易密码 gives "2", and anything
                        // else, such as 资金密码 or an option item name, gives "1".
                        String typeName = typeTextView.getText().toString();
                        passwordTypeCode = null;
                        if ("通讯密码".equals(typeName)) {
                            passwordTypeCode = "3"; // 通讯密码
                        } else if ("交易密码".equals(typeName)) {
                            passwordTypeCode = "2"; // 交易密码
                        } else {
                            passwordTypeCode = "1";// 资金密码
                        }
                        selectedTypeName = typeName;
                        //修改中...
                        showProgressDialog();
                        FutureTradeDialog.getInstance().createDialog(PasswordActivity.this, 18, "确认修改密码?");
                        // FutureTradeDialog is a shared instance, so the confirm and cancel
                        // listeners are attached again after every createDialog call.
                        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Sends the values captured at submit with bizType and the type
                                // code; the reply is delivered to resultHandler.
                                RequestAPI.modifyPassword(checkPwd, oldPwd, newPwd, bizType, passwordTypeCode, resultHandler);
                                FutureTradeDialog.getInstance().dismiss();
                            }
                        });
                        FutureTradeDialog.getInstance().getCancelButton().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                FutureTradeDialog.getInstance().dismiss();
                                // Cancelling undoes the progress dialog shown before confirmation
                                // and clears the inputs.
                                dismissProgressDialog();
                                newPwdEdit.setText("");
                                oldPwdEdit.setText("");
                                checkPwdEdit.setText("");
                            }
                        });
                        FutureTradeDialog.getInstance().show();
                    }
                }
        );
    }

    /**
     * Handles the modify-password reply; the body runs through runOnUiThread because it changes
     * views and shows toasts and dialogs.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Messages whose obj is not an INetworkEvent are ignored.
                    if (msg.obj != null && msg.obj instanceof INetworkEvent) {
                        INetworkEvent networkEvent = (INetworkEvent) msg.obj;
                        // A non-zero network return code clears the inputs and shows the server's
                        // error text.
                        if (networkEvent.getReturnCode() != 0) {
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            checkPwdEdit.setText("");
                            HsToast.makeText(PasswordActivity.this, networkEvent.getErrorInfo(), HsToast.LENGTH_LONG).show();
                        } else {
                            // Success is decoded only for bizType 2 with function 28018 or bizType
                            // 4 with function 201; other pairs produce no UI change here.
                            int functionId = networkEvent.getFunctionId();
                            byte[] data = networkEvent.getMessageBody();

                            if (bizType == 2 && functionId == 28018) {
                                if (data != null) {
                                    FutsModifyClientPasswdPacket futsModifyClientPasswdPacket = new FutsModifyClientPasswdPacket(data);
                                    if (futsModifyClientPasswdPacket.getDataSet() != null) {
                                        // Futures replies count as successful only when the packet
                                        // error number is "0"; otherwise its error text is shown
                                        // and the inputs are kept.
                                        if (!"0".equals(futsModifyClientPasswdPacket.getErrorNo())) {
                                            HsToast.makeText(PasswordActivity.this, futsModifyClientPasswdPacket.getErrorInfo(), HsToast.LENGTH_LONG).show();
                                        } else {
                                            // 如果是交易密码就修改
                                            if (passType == 0 && "交易密码".equals(selectedTypeName)) {
                                                // Reads the new password from the edit box before
                                                // the boxes are cleared below, so this step must
                                                // stay ahead of the clearing.
                                                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setPassword(newPwdEdit.getText().toString());
                                            }
                                            // 修改成功
                                            TradeTools.showToastText(selectedTypeName + "修改成功");
                                            // A changed trade password ends the trade session
                                            // through logoutTrade, while other types just close
                                            // the page, which also runs forwardAfterChange.
                                            if (passType == 0 && "交易密码".equals(selectedTypeName))// 如果是交易密码，修改完成后注销
                                            {
                                                oldPwdEdit.setText("");
                                                newPwdEdit.setText("");
                                                checkPwdEdit.setText("");
                                                logoutTrade();// 注销
                                            } else {
                                                oldPwdEdit.setText("");
                                                newPwdEdit.setText("");
                                                checkPwdEdit.setText("");
                                                finish();
                                            }
                                        }
                                    }
                                }
                            } else if (bizType == 4 && functionId == 201) {
                                if (data != null) {
                                    OptionChangeUserPwdPacket futsModifyClientPasswdPacket = new OptionChangeUserPwdPacket(data);
                                    if (futsModifyClientPasswdPacket.getDataSet() != null) {
                                        // Option replies use the return code instead of the error
                                        // number, again with "0" as success.
                                        if (!"0".equals(futsModifyClientPasswdPacket.getRetCode())) {
                                            HsToast.makeText(PasswordActivity.this, futsModifyClientPasswdPacket.getErrorInfo(), HsToast.LENGTH_LONG).show();
                                        } else {
                                            // 如果是交易密码就修改
                                            if (passType == 0) {
                                                HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().setPassword(newPwdEdit.getText().toString());
                                            }
                                            // 修改成功
                                            String successMsg = selectedTypeName + "修改成功";
                                            // Success is shown in a dialog, and the option path
                                            // always logs out afterwards, whatever the type.
                                            FutureTradeDialog.getInstance().createDialog(PasswordActivity.this, 0, successMsg);
                                            FutureTradeDialog.getInstance().show();
                                            oldPwdEdit.setText("");
                                            newPwdEdit.setText("");
                                            checkPwdEdit.setText("");
                                            logoutTrade();// 注销
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };


    /**
     * Stores the tapped position as passType; only position 0 lets the success paths replace the
     * session password.
     */
    public void onItemClick(int position, View v, int id) {
        if (id == R.id.push_down1) {
            // 记录选中的密码类型
            passType = position;
            // The label comes from pushDownNames at the same position.
            typeTextView.setText(pushDownNames.get(position));
        }
    }

    /**
     * Delivered on the main thread, so it can dismiss dialogs and show toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backResultInfo(LoadIngDismissEvent event) {
        // Dismisses progress for every event type; only types 1 and 2 also show a message.
        dismissProgressDialog();
        switch (event.getType()) {
            case 1:
                //服务器错误
                HsToast.makeText(this, "服务器错误", HsToast.LENGTH_LONG).show();
                break;
            case 2:
                //提交密码错误，请重新提交
                HsToast.makeText(this, "提交密码错误，请重新提交", HsToast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public CharSequence getCustomeTitle() {
        return getResources().getString(R.string.menu_mima);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forces the keyboard field to QWERTY before the superclass handles the change.
        newConfig.keyboard = Configuration.KEYBOARD_QWERTY;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 需要跳转时清除记录，并带上原股票和来源页面跳转到指定页面
     */
    private void forwardAfterChange() {
        Stock stock;
        String fromActId;
        // Only acts when the shared needForward flag is set; the flag is cleared before
        // forwarding, so a later finish does not forward again.
        if (TradeRunTimeValue.needForward) {
            // 删除记录
            HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
            TradeRunTimeValue.needForward = false;
            stock = (Stock) getIntent().getSerializableExtra("stock_key");
            fromActId = getIntent().getStringExtra("from_activity_id");
            Intent intentc = new Intent();
            // The stock and source-page extras are copied only when present, so the target page
            // receives just what this page was given.
            if (stock != null) {
                intentc.putExtra("stock_key", stock);
            }
            if (!Tool.isEmpty(fromActId)) {
                intentc.putExtra("from_activity_id", fromActId);
            }
            ForwardUtils.forward(this, "1-21-1", intentc);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, including the non-trade-password success path, so the forward is
        // decided before the activity closes.
        forwardAfterChange();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onWellebexInitPage.
        EventBus.getDefault().unregister(this);
    }
}
