/*
 * Runs the futures trade login sequence by sending requests and reacting to each reply, moving the
 * user on to the page chosen by the current activity's intent extras. sendLoginRequest sends the
 * stored loginPacket, and every request here uses networkHandler, which dispatches replies by
 * function id. A 28017 login reply may show a security dialog, an alert dialog or a forced
 * password-change dialog, then goes to handleLoginResult. That step either queries a bill to show
 * and confirm, or calls checkAccountCounter, which sends a 1532 request at most once per account,
 * account type and day; its reply, or a same-day repeat, ends in onLoginComplete. riskHandler
 * builds riskUrl and also ends in onLoginComplete, and all of this shares static fields, so
 * setLoginPacket must come before sendLoginRequest.
 */
package com.wellebex.trade.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsClientBillConfirmPacket;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsClientBillQuery;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.AES128CBCNoPaddingCrptUtil;
import com.wellebex.common.utils.Des3Filter;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.TradeAccountUtils;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.trade.R;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.FutureTradeView;
import com.wellebex.trade.utils.TradeConnectUtils;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so a single login flow is in progress per process
 * and each step reads the shared fields rather than an instance.
 */
public class TradeLoginProcess {
    /**
     * The outgoing login request; sendLoginRequest, the 28060 resend and queryBill read it, and
     * the 28017 path attaches it to the saved session.
     */
    private static FutsLoginPacket loginPacket;
    /**
     * Set by handleLoginResult from the reply's bill-confirm flag; true chooses a bill query,
     * false goes straight to the account counter check.
     */
    private static Boolean needBillQuery = true;
    /**
     * Passed by every riskHandler branch to onLoginComplete when the risk-test lookup finishes.
     */
    private static INetworkEvent pendingEvent;
    private static Session session;
    /**
     * Refreshed from the "support_risk_test" config on each sendLoginRequest ("1" gives true), and
     * set true by riskHandler once a risk URL has been handled.
     */
    private static boolean supportRiskTest = false;//是否支持适当性评测
    private static String successFlag = "1";
    /**
     * Set by riskHandler message 2: "1" when the reply's risk_valid_flag is "1", otherwise "-1".
     */
    private static String riskValidFlag = "-1";
    /**
     * Only ever assigned true here, when the finishing activity's intent has isOpenYAAccount
     * "true"; onLoginComplete then opens page "1-21" if it is not already on the view stack.
     */
    private static boolean openYaAccount;

    /**
     * Must be called before sendLoginRequest, queryBill or a 28060 reply, since all of them read
     * this packet without a null check.
     */
    public static void setLoginPacket(FutsLoginPacket loginPacket) {
        TradeLoginProcess.loginPacket = loginPacket;
    }

    /**
     * The single receiver for every request sent from this class; its onFinish and handleResponse
     * do nothing, and all work happens in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private static HsHandler networkHandler = new HsHandler() {
        @Override
        public void onFinish() {

        }

        @Override
        public void handleResponse(Message message) {

        }

        @Override
        public void handleMessage(Message msg) {
            // RequestAPI delivers the reply event as msg.obj, and every branch below reads its
            // function id, error number and body.
            INetworkEvent event = (INetworkEvent) msg.obj;
            // A reply is a failure when errorNo is not "0" or returnCode is nonzero; failures of
            // function 1532 are exempt and fall through to the 1532 case below as if they had
            // succeeded.
            if ((!event.getErrorNo().equals("0") || event.getReturnCode() != 0) && event.getFunctionId() != 1532) {
                // The login progress dialog is closed only when the login screen is in front,
                // because the cast below needs a TradeLoginActivity.
                if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
                    ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissLoginProcessdialog();
                }
                //-1090不用提示
                if (!"-1090".equals(event.getErrorNo())) {
                    // Every failure except errorNo "-1090" is shown to the user as a toast with
                    // the server's error text.
                    TradeTools.showToastText(event.getErrorInfo());
                }
                // A bill-query failure whose text says the settlement statement is unpublished
                // does not stop login; it carries on to the account counter check as if no bill
                // were due.
                if (event.getFunctionId() == 1521 && event.getErrorInfo().equals("结算单未发布.")) {
                    checkAccountCounter(event);
                }
                return;
            }
            switch (event.getFunctionId()) {
                case 28017://登录请求返回
                    UserLogUtils.getInstance().writeLog("交易登录成功");
                    // Parses the reply body; the user info and alert_info come from this reply,
                    // while the session saved below gets the outgoing loginPacket.
                    final FutsLoginPacket packet = new FutsLoginPacket(event.getMessageBody());
                    HsConfiguration.getInstance().getTradeInfoConfig().setUserInfo(packet.getUserInfo());
                    String alertInfo = packet.getInfoByParam("alert_info");
                    // The stored flag is written by securityTipsListener, so once the user ticks
                    // the dialog's checkbox the security dialog is not shown on later logins.
                    boolean showSecuritInfo = HsConfiguration.getInstance().getParamConfig().getBoolean("trade_login_show_security_info");
                    // The security dialog appears only when requirement "1-21-20" is supported and
                    // the user has not asked to hide it.
                    if (HsConfiguration.getInstance().getRequirementConfig().isSupported("1-21-20") && !showSecuritInfo) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HsActivityManager.getInstance().getCurrentActivity());
                        LayoutInflater inflater = (LayoutInflater) HsActivityManager.getInstance().getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.safety_info, null);
                        CheckBox tips_show = (CheckBox) layout.findViewById(R.id.tips_show);
                        tips_show.setOnCheckedChangeListener(securityTipsListener);
                        TextView reserved_info = (TextView) layout.findViewById(R.id.reserved_info);
                        TextView last_login_time = (TextView) layout.findViewById(R.id.last_login_time);
                        TextView network_addr = (TextView) layout.findViewById(R.id.network_addr);
                        TextView mac = (TextView) layout.findViewById(R.id.mac_addr);
                        TextView tv_addr = (TextView) layout.findViewById(R.id.addr);
                        TextView safety_info_tips = (TextView) layout.findViewById(R.id.safety_info_tips);
                        LinearLayout ll_region = (LinearLayout) layout.findViewById(R.id.regon_row);// 地区
                        // The support phone number from config is put into the tips text via the
                        // safety_info_tips format string.
                        String phone = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
                        safety_info_tips.setText(String.format(HsActivityManager.getInstance().getCurrentActivity().getText(R.string.safety_info_tips).toString(), phone));
                        // The detail fields are all cleared to null, so the dialog shows only the
                        // tips text and the layout's own labels.
                        reserved_info.setText(null);
                        last_login_time.setText(null);
                        network_addr.setText(null);
                        mac.setText(null);
                        tv_addr.setText(null);
                        builder.setTitle("安全信息");
                        builder.setView(layout);
                        // A true "unified_ismiss_value" hides the region row; false or unset shows
                        // it.
                        if (HsConfiguration.getInstance().getParamConfig().getBoolean("unified_ismiss_value")) {
                            ll_region.setVisibility(View.GONE);
                        } else {
                            ll_region.setVisibility(View.VISIBLE);
                        }
                        // The security dialog is non-blocking: the flow goes on below while it is
                        // on screen.
                        builder.show();
                        if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
                            ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissProgressDialog();
                        }
                        // When the reply carries alert_info, saving the session and continuing are
                        // deferred until the user presses confirm on that dialog, and the return
                        // below stops the same steps from running now as well.
                        if (!Tool.isEmpty(alertInfo)) {
                            FutureTradeDialog.getInstance().createDialog(HsActivityManager.getInstance().getCurrentActivity(), 8, alertInfo);
                            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FutureTradeDialog.getInstance().dismiss();
                                    // 保存登录过成功的账号
                                    if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
                                        // Builds the session from the reply through the login
                                        // screen, attaches the login request and stores it as the
                                        // saved session for later logins.
                                        Session tempSession = ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).getTradeSession(event);
                                        tempSession.setFutsLoginPacket(loginPacket);
                                        if (tempSession != null) {
                                            HsConfiguration.getInstance().getTradeInfoConfig().saveSession(tempSession, true);
                                            ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).saveAccount(tempSession);
                                        }
                                    }
                                    // A true result means the forced password-change dialog has
                                    // taken over, so the login result is not processed.
                                    if (checkInitPassword(packet)) {
                                        return;
                                    }
                                    TradeLoginProcess.handleLoginResult(packet, event);
                                }
                            });
                            FutureTradeDialog.getInstance().show();
                            // Ends this message; the confirm handler above continues the flow
                            // later.
                            return;
                        }
                    }
                    // 保存登录过成功的账号
                    if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
                        // Same session saving as in the alert confirm handler, reached when no
                        // alert dialog was needed.
                        Session tempSession = ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).getTradeSession(event);
                        tempSession.setFutsLoginPacket(loginPacket);
                        if (tempSession != null) {
                            HsConfiguration.getInstance().getTradeInfoConfig().saveSession(tempSession, true);
                            ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).saveAccount(tempSession);
                        }
                    }
                    // Stops here when the account must change its initial password; otherwise the
                    // login result decides between the bill query and the counter check.
                    if (checkInitPassword(packet)) {
                        return;
                    }
                    TradeLoginProcess.handleLoginResult(packet, event);
                    break;
                case 1008:
                    // A 1008 reply carries no data used here; it only moves the flow on to the
                    // account counter check.
                    checkAccountCounter(event);
                    break;
                case 1521://期货账单查询
                    // Each bill row's content becomes one text line, so three rows give
                    // "r1\nr2\nr3\n" for the dialog.
                    FutsClientBillQuery billQuery = new FutsClientBillQuery(event.getMessageBody());
                    StringBuilder sb = new StringBuilder();
                    while (billQuery.nextRow()) {
                        sb.append(billQuery.getBillContent().toString() + "\n");
                    }
                    showBillDialog(sb);
                    break;
                case 1532:
                    // Reply to the 1532 request from checkAccountCounter; its three values are
                    // copied into the current session's login info for later requests.
                    TablePacket tablePacket = new TablePacket(event.getMessageBody());
                    String company_id = tablePacket.getInfoByParam("company_id");
                    String beldavia_key_no = tablePacket.getInfoByParam("beldavia_key_no");
                    String beldavia_key = tablePacket.getInfoByParam("beldavia_key");
                    // This local shadows the static session field; the values go into the live
                    // current session from the trade config.
                    Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
                    session.getLoginInfo().put("company_id", company_id);
                    session.getLoginInfo().put("beldavia_key_no", beldavia_key_no);
                    session.getLoginInfo().put("beldavia_key", beldavia_key);
                    // Login counts as finished only here or on checkAccountCounter's same-day
                    // path, and the reconnect counter is reset at the same time.
                    HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
                    if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
                        ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissLoginProcessdialog();
                    }
                    TradeRunTimeValue.tradeLoggedIn = true;
                    TradeRunTimeValue.reconnectCount = 0;
                    onLoginComplete(event);
                    break;
                case 28060:
                    // A 28060 reply makes the handler resend the stored login packet to itself,
                    // starting the sequence again.
                    RequestAPI.sendRequest(loginPacket, networkHandler);
                    break;
            }
        }
    };

    /**
     * Writes the hide-security-info choice as the strings "true" and "false", which the 28017
     * branch reads back with getBoolean.
     */
    private static CompoundButton.OnCheckedChangeListener securityTipsListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                HsConfiguration.getInstance().getParamConfig().setValue("trade_login_show_security_info", "true");
            } else {
                HsConfiguration.getInstance().getParamConfig().setValue("trade_login_show_security_info", "false");
            }
        }
    };

    /**
     * Shows the bill text in a non-cancelable dialog; the user either confirms it, which sends a
     * confirm request, or declines it, which logs out of trading.
     */
    private static void showBillDialog(StringBuilder sb) {
        WebView accountWeb = new WebView(HsActivityManager.getInstance().getCurrentActivity());
        accountWeb.setHorizontalScrollBarEnabled(true);
        accountWeb.setHorizontalScrollbarOverlay(true);
        // Removes these named JavaScript interfaces from the WebView before any content loads,
        // since JavaScript is turned on below.
        accountWeb.removeJavascriptInterface("searchBoxJavaBridge_");
        accountWeb.removeJavascriptInterface("accessibility");
        accountWeb.removeJavascriptInterface("accessibilityTraversal");
        /** Dialog Title */
        TextView title = new TextView(HsActivityManager.getInstance().getCurrentActivity());
        title.setText("账单信息");
        title.setTextSize(23);
        title.setTextColor(HsActivityManager.getInstance().getCurrentActivity().getResources().getColor(R.color.black));
        title.setGravity(Gravity.CENTER);

        WebSettings accountWebSettings = accountWeb.getSettings();
        accountWebSettings.setJavaScriptEnabled(true);
        accountWebSettings.setDomStorageEnabled(true);
        accountWebSettings.setAllowFileAccess(true);

        accountWebSettings.setAppCacheEnabled(true);
        accountWebSettings.setLoadWithOverviewMode(true);

        accountWebSettings.setDisplayZoomControls(false);
        accountWebSettings.setSupportZoom(true);
        accountWebSettings.setUseWideViewPort(true);
        accountWebSettings.setBuiltInZoomControls(true);

        // Stops the WebView from offering to save passwords entered in the bill page.
        accountWebSettings.setSavePassword(false);

        accountWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        StringBuffer sb2 = new StringBuffer();
        sb2.append("<html><head><meta http-equiv=\"Content-Type\" ");
        // 账单内容按纯文本显示
        sb2.append("content=\"text/html;charset=utf-8\"></head><body><div style=\"white-space:pre\">" + TextUtils.htmlEncode(sb.toString()) + "</div></body></html>");
        accountWeb.loadDataWithBaseURL(null, sb2.toString(), "text/html", "utf-8", null);
        AlertDialog dialog = new AlertDialog.Builder(HsActivityManager.getInstance().getCurrentActivity()).setTitle("账单信息").setCustomTitle(title).setCancelable(false).setView(accountWeb).setNegativeButton(
                "暂不确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the bill ends the trade login and reconnects the service
                        // network instead of completing login.
                        HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                        MacsNetManager.connectServiceNetwork();
                    }
                }).setPositiveButton("确认账单", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the bill-confirm packet through networkHandler.
                confirmBill();
            }
        }).create();
        ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissLoginProcessdialog();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
        // The buttons are fetched after show(), because an AlertDialog creates them only when it
        // is shown.
        Button btnPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPos.setTextColor(HsActivityManager.getInstance().getCurrentActivity().getResources().getColor(R.color._4888e6));
        btnNeg.setTextColor(HsActivityManager.getInstance().getCurrentActivity().getResources().getColor(R.color._4888e6));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Widens the dialog to the full display width; it is set after show() so it replaces the
        // window's default width.
        lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Stores the user token first so any later request can use it, then picks the next step from
     * the bill-confirm flag.
     */
    private static void handleLoginResult(FutsLoginPacket packet, INetworkEvent event) {
        HsConfiguration.getInstance().getTradeInfoConfig().setUserToken(packet.getUserToken());
        // Only an explicit "0" skips the bill query; any other value, including null, makes
        // needBillQuery true.
        needBillQuery = !"0".equals(packet.getBillConfirmFlag());

        // Account refresh runs for every channel except "yaqhhq".
        if (!"yaqhhq".equals(Tool.getChannelId())) {
            TradeAccountUtils.refreshAccounts(null);
        }
        if (needBillQuery) {
            queryBill();
        } else {
            checkAccountCounter(event);
        }
    }

    private static void confirmBill() {
        // Confirms the bill for the fund account of the current session, which the 28017 branch
        // has already saved.
        FutsClientBillConfirmPacket confirm = new FutsClientBillConfirmPacket();
        confirm.setFundAccount(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount());
        RequestAPI.sendRequest(confirm, networkHandler);
    }

    private static void queryBill() {
        FutsClientBillQuery billQuery = new FutsClientBillQuery();
        // The fund account comes from the outgoing login packet, not from the reply.
        billQuery.setFundAccount(loginPacket.getFundAccount());
        // For account type "1" the begin and end dates are sent as empty strings; other types
        // leave them unset.
        if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getAccountType().equals("1")) {
            billQuery.setBeginDate("");
            billQuery.setEndDate("");
        }
        RequestAPI.sendRequest(billQuery, networkHandler);
    }

    /**
     * Starting point of the whole sequence; the risk-test flag is re-read from config each time so
     * a config change takes effect on the next login.
     */
    public static void sendLoginRequest() {
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("support_risk_test"))) {
            supportRiskTest = true;
        } else {
            supportRiskTest = false;
        }
        RequestAPI.sendRequest(loginPacket, networkHandler);
    }

    /**
     * Records a per-day marker "date-account-type" in the runtime config under
     * "account_couner_type", with markers joined by ":", and sends the 1532 request only when
     * today's marker for this account is missing; otherwise it completes login at once.
     */
    public static void checkAccountCounter(INetworkEvent event) {
        Date date = new Date();
        // The date uses the device's default date format, so the marker changes whenever the
        // formatted day changes.
        String currentDate = DateFormat.getDateInstance().format(date);

        String accountCounterType = HsConfiguration.getInstance().getRuntimeConfig().getConfig("account_couner_type");
        String accountCode = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getFundAccount();
        String flagName = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getAccountType();

        // No marker stored yet: send the 1532 request, record the login time in seconds, and store
        // today's marker as the only entry.
        if (Tool.isTrimEmpty(accountCounterType)) {
            //当前无账户计数标记，需加标记
            RequestAPI.sendRequest(new TablePacket(111, 1532), networkHandler);
            Tool.setLoginTime(System.currentTimeMillis() / 1000);
            HsConfiguration.getInstance().getRuntimeConfig().setConfig("account_couner_type", currentDate + "-" + accountCode + "-" + flagName);
        } else {
            //已存在账户计数标记
            if (!Tool.isTrimEmpty(accountCounterType)) {
                //判断本地是否有当天的标记，有找到匹配则不再查询
                boolean isMatch = false;
                String updateAccountCounterType = "";
                // Example: stored "D1-100-0", today D2, account 100, type 0; no entry equals
                // "D2-100-0", so isMatch stays false.
                String[] mArray = accountCounterType.split(":");
                for (String tenString : mArray) {
                    if ((currentDate + "-" + accountCode + "-" + flagName).equals(tenString)) {
                        isMatch = true;
                        break;
                    }
                }

                // Blanks this account's entries from other days while keeping other accounts'
                // entries; in the example "D1-100-0" becomes "" and the rebuilt string is "".
                for (int num = 0; num < mArray.length; num++) {
                    //去除该账户非当天的标记
                    if (mArray[num].contains(accountCode + "-" + flagName) && !mArray[num].contains(currentDate)) {
                        mArray[num] = "";
                    }
                    //更新本地账户计数标记
                    if (num == mArray.length - 1) {
                        updateAccountCounterType = updateAccountCounterType + mArray[num];
                    } else {
                        updateAccountCounterType = updateAccountCounterType + mArray[num] + ":";
                    }
                }

                // With no match the 1532 request is sent and today's marker is appended, giving
                // ":D2-100-0" in the example; the empty leading entry never matches and is blanked
                // next time.
                if (!isMatch) {
                    //未查询过则发送账户计数查询
                    RequestAPI.sendRequest(new TablePacket(111, 1532), networkHandler);
                    updateAccountCounterType = updateAccountCounterType + ":" + currentDate + "-" + accountCode + "-" + flagName;
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("account_couner_type", updateAccountCounterType);
                } else {
                    //已查询过则直接处理跳转
                    HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
                    TradeRunTimeValue.reconnectCount = 0;
                    // When the entry point was the bottom "trade" tab, the main module is asked to
                    // update its status bar before the page changes.
                    if ("trade".equals(HsActivityManager.getInstance().getCurrentActivity().getIntent().getStringExtra("click_bottom_position"))) {
                        EventBus.getDefault().post(new EventAction("main_module", "setNewsStatusBar2"));
                    }
                    onLoginComplete(event);
                }
            }
        }
    }

    /**
     * Returns true and shows a blocking dialog when the login reply's initpasswd_flag is "1", so
     * callers stop the login flow; any other value returns false and changes nothing.
     */
    private static boolean checkInitPassword(final FutsLoginPacket packet) {
        if (packet.getInfoByParam("initpasswd_flag").equals("1")) {
            // The message says first login on CTP requires a password change before logging in
            // again.
            FutureTradeDialog.getInstance().createDialog(HsActivityManager.getInstance().getCurrentActivity(), 18, "CTP:首次登录必须修改密码,请修改密码后重新登录");

            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清空账号输入密码
                    Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity instanceof TradeLoginActivity) {
                        ((TradeLoginActivity) activity).clear();
                    }
                    FutureTradeDialog.getInstance().dismiss();
                    // Sets a runtime flag that a password change is in progress, then opens page
                    // "1-21-2" titled for changing the trade password, carrying the stock and
                    // origin page from the login screen's intent.
                    TradeRunTimeValue.modifyPasswordFlag = true;
                    Intent srcIntent = HsActivityManager.getInstance().getCurrentActivity().getIntent();
                    Intent mIntent = new Intent();
                    Stock mStock = (Stock) srcIntent.getSerializableExtra("stock_key");
                    mIntent.putExtra("title", "密码修改");
                    mIntent.putExtra("show_types", "交易密码");
                    mIntent.putExtra("stock_key", mStock);
                    mIntent.putExtra("from_activity_id", srcIntent.getStringExtra("from_activity_id"));
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-21-2", mIntent);
                }
            });
            FutureTradeDialog.getInstance().getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清空账号输入密码
                    Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                    if (activity instanceof TradeLoginActivity) {
                        ((TradeLoginActivity) activity).clear();
                    }
                    FutureTradeDialog.getInstance().dismiss();
                    // Cancelling logs out of trading and reconnects the service network, so the
                    // user is not left half logged in.
                    HsConfiguration.getInstance().getTradeInfoConfig().logoutTrade();
                    MacsNetManager.connectServiceNetwork();
                }
            });
            FutureTradeDialog.getInstance().show();
            return true;
        }
        return false;
    }

    /**
     * Finishes login and picks the next page from the current activity's intent extras: fast or
     * drawline trades go to "1-6"; otherwise home-icon data, an origin page or next_activity_id
     * decide, and the trade page is the fallback.
     */
    public static void onLoginComplete(INetworkEvent event) {
        // Only the "tzyjzhongyuanqh" channel queues the TradeAdequacy work with job id 1001.
        if (Tool.getChannelId().equals("tzyjzhongyuanqh")) {
            TradeAdequacy.enqueueWork(HybridCore.getInstance().getContext(), TradeAdequacy.class, 1001, new Intent());
        }
        if (HsActivityManager.getInstance().getCurrentActivity() instanceof TradeLoginActivity) {
            ((TradeLoginActivity) HsActivityManager.getInstance().getCurrentActivity()).dismissLoginProcessdialog();
        }
        // A non-empty "drawline_url" config asks the quote module to set up drawing lines.
        if (!Tool.isTrimEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("drawline_url"))) {
            EventBus.getDefault().post(new EventAction("quote_module", "init_drawline"));
        }
        TradeTools.showToastText("交易登录成功");
        // Keep-online and trade-report registration start before any navigation, so they run on
        // every path through this method.
        startKeepOnline();
        onTradeLoginSuccess();
        // The routing extras are read from whatever activity is current, normally the login screen
        // that started this login.
        Intent intent = HsActivityManager.getInstance().getCurrentActivity().getIntent();
        intent.getStringExtra("title");
        if (intent.getStringExtra("isOpenYAAccount") != null) {
            if ("true".equals(intent.getStringExtra("isOpenYAAccount"))) {
                openYaAccount = true;
            }
        }
        // A fast or drawline trade skips all the routing below and goes to the tail that forwards
        // to "1-6".
        boolean isFastTrade = intent.getBooleanExtra("is_fast_trade", false);
        boolean isDrawlineTrade = intent.getBooleanExtra("is_drawline_trade", false);
        if (!isFastTrade && !isDrawlineTrade) {
            Bundle bundles = intent.getExtras();
            // Home-icon data, when present, wins over every other extra: it is broadcast as
            // "user_login_success" for the receiver to open the chosen entry, and the login screen
            // closes.
            if (bundles != null && bundles.containsKey("icon_home_data")) {
                CenterControlData mCenterControlData = (CenterControlData) bundles.get("icon_home_data");
                if (mCenterControlData != null) {
                    Intent intent1 = new Intent("user_login_success");
                    intent1.putExtra("icon_home_data", mCenterControlData);
                    LocalBroadcastManager.getInstance(HsActivityManager.getInstance().getCurrentActivity()).sendBroadcast(intent1);
                    finishLoginActivity();
                    return;
                }
            }
            // With an origin page, the "yaqhhq" channel with fund account "0" forwards there, or
            // to "1-50-1-1-1" with direction "market" when no account is bound; then every channel
            // broadcasts the login success and closes the login screen.
            if (!Tool.isEmpty(intent.getStringExtra("from_activity_id"))) {
                if ("yaqhhq".equals(Tool.getChannelId()) && "0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                    if (Tool.hasBoundAccount()) {
                        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), intent.getStringExtra("from_activity_id"), intent);
                    } else {
                        Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                        intent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                        intent.putExtra("stock_key", mStock);
                        intent.putExtra("direction", "market");
                        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", intent);
                    }
                }
                intent.setAction("com.wellebex.winner.qh.local.tradeloginsucceed");
                LocalBroadcastManager.getInstance(HsActivityManager.getInstance().getCurrentActivity()).sendBroadcast(intent);
                finishLoginActivity();
                return;
            }
            String next_activityId = intent.getStringExtra("next_activity_id");
            int curPosition = intent.getIntExtra("curPosition", -1);
            if (next_activityId != null) {
                // Each next_activity_id value below maps to one target page, and "yaqhhq" with
                // fund account "0" and no bound account is sent to "1-50-1-1-1" with a direction
                // naming the intended target.
                if (next_activityId.equals("1-21-31")) {
                    UiManager.getInstance().openPage("1-21-31", null);
                    finishLoginActivity();
                } else if (next_activityId.equals("2-8-16")) {
                    intent.putExtra("isNeedFast", false);
                    if (HsConfiguration.getInstance().isOffline) {
                        HsConfiguration.getInstance().isOffline = false;
                    }
                    if (curPosition != -1) {
                        intent.putExtra("curPosition", curPosition);
                    }
                    if ("yaqhhq".equals(Tool.getChannelId())) {
                        if ("0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                            if (Tool.hasBoundAccount()) {
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
                            } else {
                                Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                                intent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                                intent.putExtra("stock_key", mStock);
                                intent.putExtra("direction", "condition");
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", intent);
                            }
                        } else {
                            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
                        }
                    } else {
                        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
                    }
                } else if (next_activityId.equals("1-6")) {
                    Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                    intent.putExtra("stock_key", mStock);
                    if ("yaqhhq".equals(Tool.getChannelId())) {
                        if ("0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                            if (Tool.hasBoundAccount()) {
                                forwardWithPosition(intent, next_activityId, curPosition);
                            } else {
                                intent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                                intent.putExtra("stock_key", mStock);
                                intent.putExtra("direction", "market");
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", intent);
                            }
                        } else {
                            forwardWithPosition(intent, next_activityId, curPosition);
                        }
                    } else {
                        forwardWithPosition(intent, next_activityId, curPosition);
                    }
                } else if (next_activityId.equals("trade")) {
                    if ("yaqhhq".equals(Tool.getChannelId())) {
                        if ("0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                            if (Tool.hasBoundAccount()) {
                                forwardWithBundle(intent, next_activityId);
                            } else {
                                Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                                Intent mIntent = new Intent();
                                mIntent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                                mIntent.putExtra("stock_key", mStock);
                                mIntent.putExtra("direction", "trade");
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", mIntent);
                            }
                        } else {
                            forwardWithBundle(intent, next_activityId);
                        }
                    } else {
                        forwardWithBundle(intent, next_activityId);
                    }
                    return;
                } else if (next_activityId.equals("2-70")) {
                    //风险测评
                    String corpRiskFlag = (String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("corp_valid_flag");
                    if (Tool.isTrimEmpty(corpRiskFlag)) {
                        FutureTradeDialog.getInstance().createDialog(HsActivityManager.getInstance().getCurrentActivity(), 8, "信息查询失败，请联系公司客服");
                        FutureTradeDialog.getInstance().show();
                        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FutureTradeDialog.getInstance().dismiss();
                                UiManager.getInstance().openPage("trade", null);
                            }
                        });
                        return;
                    }
                    // Uses riskUrl as built by riskHandler; it stays the empty string if
                    // riskHandler has not built it.
                    intent.putExtra("key_url", riskUrl);
                    intent.putExtra("activity_title_key", "适当性评测");
                    UiManager.getInstance().openPage("trade", null);
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), next_activityId, intent);
                } else if (next_activityId.equals("2-59")) {
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-59");
                } else if (next_activityId.equals("bank")) {
                    if ("yaqhhq".equals(Tool.getChannelId())) {
                        if ("0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                            if (Tool.hasBoundAccount()) {
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "bank", intent);
                            } else {
                                intent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                                intent.putExtra("direction", "bank");
                                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", intent);
                            }
                        } else {
                            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "bank", intent);
                        }
                    } else {
                        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "bank", intent);
                    }
                } else if (curPosition != -1) {
                    intent.putExtra("curPosition", curPosition);
                    if (!Tool.isEmpty(intent.getStringExtra("from_activity_id"))) {
                        intent.putExtra("isNeedFast", false);
                        if (HsConfiguration.getInstance().isOffline) {
                            HsConfiguration.getInstance().isOffline = false;
                        }
                        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), intent.getStringExtra("from_activity_id"), intent);
                        return;
                    }
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), next_activityId, intent);
                }
            } else if (event.getFunctionId() != 28017 && event.getFunctionId() != 1008 && event.getFunctionId() != 1510
                    && event.getFunctionId() != 1532) {
                if (event.getFunctionId() == 28017) {
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "2-6", intent);
                }
            } else {
                // With no next page, the YA account page "1-21" is opened when requested and not
                // already on the view stack.
                if (openYaAccount && !(UiManager.getInstance().getViewStack().contains("1-21"))) {
                    UiManager.getInstance().openPage("1-21", null);
                }
                // Reports the sign-in to the analytics helper with the user code Des3-encrypted
                // and newlines removed.
                MobclickAgentUtils.signIn(Des3Filter.Companion.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getUserCode()).replace("\n", ""));
                MobclickAgentUtils.onEvent(HsActivityManager.getInstance().getCurrentActivity(), "login_ID");
                // Unless the login came from quotes, the YuanYouActivity is finished by class
                // name, the current activity too when is_yuanyou_login is set, and the trade page
                // opens with the passed stock.
                if (!intent.hasExtra("quote_to_login")) {
                    Bundle bundle = new Bundle();
                    Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                    if (mStock != null) {
                        bundle.putSerializable("stock_key", mStock);
                    }
                    HsActivityManager.getInstance().finishActivity("com.wellebex.main.oil.YuanYouActivity");
                    if (intent.getBooleanExtra("is_yuanyou_login", false)) {
                        HsActivityManager.getInstance().finishCurrentActivity();
                    }
                    UiManager.getInstance().openPage("trade", bundle);
                }
                // If the trade view is now showing, it takes the passed stock, or clears its stock
                // when none was passed, so it does not keep a stock from an earlier visit.
                if (UiManager.getInstance().getCurrentView() instanceof FutureTradeView) {
                    Stock intentStock = (Stock) intent.getSerializableExtra("stock_key");
                    if (intentStock != null) {
                        (((FutureTradeView) UiManager.getInstance().getCurrentView())).handleStock(intentStock);
                    } else {
                        ((FutureTradeView) UiManager.getInstance().getCurrentView()).clearStock();
                    }
                }
            }
            // Branches that did not return above end here: the original intent is rebroadcast as
            // the login-success action, the trade page is opened and the login screen closes, all
            // only while some activity is current.
            intent.setAction("com.wellebex.winner.qh.local.tradeloginsucceed");
            if (HsActivityManager.getInstance().getCurrentActivity() != null) {
                LocalBroadcastManager.getInstance(HsActivityManager.getInstance().getCurrentActivity()).sendBroadcast(intent);
                UiManager.getInstance().openPage("trade", null);
                finishLoginActivity();
            }
            return;
        }

        // Fast and drawline trades go to "1-6", except "yaqhhq" with fund account "0" and no bound
        // account, which goes to "1-50-1-1-1" with direction "market".
        if ("yaqhhq".equals(Tool.getChannelId())) {
            if ("0".equals(YAInstitutionsOrPersonal.getFundAccount())) {
                if (Tool.hasBoundAccount()) {
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
                } else {
                    Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
                    intent.putExtra("c_institutiontype", YAInstitutionsOrPersonal.getFundAccount());
                    intent.putExtra("stock_key", mStock);
                    intent.putExtra("direction", "market");
                    ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-50-1-1-1", intent);
                }
            } else {
                ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
            }
        } else {
            ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), "1-6", intent);
        }
        finishLoginActivity();
    }

    /**
     * 启动保持在线功能
     */
    private static void startKeepOnline() {
        // Keep-online starts only when the "need_trade_keeponline" config is true.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("need_trade_keeponline")) {
            TradeConnectUtils.getInstance().keepOnline();
        }
    }

    /**
     * Always opens the trade page, whatever next_activityId says, carrying the intent's stock if
     * there is one, then closes the login screen.
     */
    private static void forwardWithBundle(Intent intent, String next_activityId) {
        Bundle bundle = new Bundle();
        Stock mStock = (Stock) intent.getSerializableExtra("stock_key");
        if (mStock != null) {
            bundle.putSerializable("stock_key", mStock);
        }
        UiManager.getInstance().openPage("trade", bundle);
        finishLoginActivity();
    }

    /**
     * Finishes only a login screen that is not already finishing, so several branches can call it
     * and the screen is finished at most once.
     */
    private static void finishLoginActivity() {
        Activity activity = HsActivityManager.getInstance().getCurrentActivity();
        if (activity instanceof TradeLoginActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Forwards with isNeedFast false; curPosition is copied only when the caller supplied one,
     * since -1 means none.
     */
    private static void forwardWithPosition(Intent intent, String next_activityId, int curPosition) {
        intent.putExtra("isNeedFast", false);
        if (curPosition != -1) {
            intent.putExtra("curPosition", curPosition);
        }
        ForwardUtils.forward(HsActivityManager.getInstance().getCurrentActivity(), next_activityId, intent);
    }

    private static void onTradeLoginSuccess() {
        // 登录即注册成交回报并监听，不必等打开“更多”页
        Session current = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        // The trade-report registration with account, password and server is sent only when
        // "trade_cjhb_register" is true, but the listener is registered on every login.
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("trade_cjhb_register")) {
            MacsNetManager.sendCjhbRegister(current.getFundAccount(), current.getPassword(), current.getTradeServer());
        }
        MacsNetManager.registerCjhbListener();
    }

    /**
     * Risk-test page address built by riskHandler and passed as key_url when login is routed to
     * "2-70"; empty until built.
     */
    private static String riskUrl = "";
    /**
     * Runs the risk-test steps by message code: 0 shows msg.obj text and continues after confirm;
     * 1 and 2 parse a JSON reply into the session and build riskUrl; 3 builds riskUrl from login
     * info. Each path that finishes calls onLoginComplete with pendingEvent.
     */
    private static Handler riskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    FutureTradeDialog.getInstance().createDialog(HsActivityManager.getInstance().getCurrentActivity(), 8, (String) msg.obj);
                    FutureTradeDialog.getInstance().show();
                    FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Login continues only after the user confirms the message, with the
                            // risk test marked as supported.
                            supportRiskTest = true;
                            FutureTradeDialog.getInstance().dismiss();
                            onLoginComplete(pendingEvent);
                        }
                    });
                    break;
                case 1://获取适当性测试url
                    String url = (String) msg.obj;
                    try {
                        // Drops the first and last character before parsing, so the string must be
                        // one JSON object wrapped in exactly one enclosing pair of characters,
                        // such as a one-element array.
                        JSONObject data = new JSONObject(url.substring(1, url.length() - 1));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_kind", data.getString("id_kind"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_no", data.getString("id_no"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_risk_level", data.getString("corp_risk_level"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("invest_advice", data.getString("invest_advice"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("risk_client_name", data.getString("client_name"));
                        String requestUrl = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.RISK_TEST_URL);
                        StringBuffer sb = new StringBuffer(requestUrl);
                        sb.append("?client_id=");
                        try {
                            // client_id and id_no are AES-encrypted and then URL-encoded; if any
                            // step throws, the trace is printed and the URL keeps only what was
                            // appended so far.
                            sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId()),"UTF-8"));
                            sb.append("&id_no=");
                            sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(data.getString("id_no")),"UTF-8"));
                            sb.append("&full_name=");
                            // The client name is URL-encoded twice, so a space becomes "+" and
                            // then "%2B" in the final URL.
                            sb.append(URLEncoder.encode(URLEncoder.encode(data.getString("client_name"),"UTF-8"),"UTF-8"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        riskUrl = sb.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when the JSON parse failed, so login still completes, with riskUrl
                    // left unchanged in that case.
                    supportRiskTest = true;
                    onLoginComplete(pendingEvent);
                    break;
                case 2://获取期货适当性测试url
                    String furl = (String) msg.obj;
                    try {
                        JSONObject data = new JSONObject(furl.substring(1, furl.length() - 1));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_kind", data.getString("id_kind"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("id_no", data.getString("id_no"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_risk_level", data.getString("corp_risk_level"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("corp_valid_flag", data.getString("risk_valid_flag"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("invest_advice", data.getString("invest_advice"));
                        HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().putInfo("risk_client_name", data.getString("client_name"));
                        String requestUrl = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.FUTURES_RISK_TEST_URL);
                        // A risk_valid_flag of "1" hands off to message 3, which builds the
                        // general risk-test URL and completes login; the return stops this message
                        // here.
                        if (data.getString("risk_valid_flag").equals("1")) {
                            riskValidFlag = "1";
                            riskHandler.sendEmptyMessage(3);
                            return;
                        } else {
                            riskValidFlag = "-1";
                            StringBuffer fsb = new StringBuffer(requestUrl);
                            fsb.append("?client_id=");
                            try {
                                fsb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId()),"UTF-8"));
                                fsb.append("&id_no=");
                                fsb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(data.getString("id_no")),"UTF-8"));
                                fsb.append("&full_name=");
                                fsb.append(URLEncoder.encode(URLEncoder.encode(data.getString("client_name"),"UTF-8"),"UTF-8"));
                                // The futures risk URL differs from message 1 in its base address
                                // from config and the extra "resource=qh" parameter.
                                fsb.append("&resource=qh");
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            riskUrl = fsb.toString();
                            supportRiskTest = true;
                            onLoginComplete(pendingEvent);
                        }
                    } catch (JSONException e) {
                        // On a JSON error in message 2, login is not completed from this message.
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Uses the general risk-test URL with id_no and client_name from the session's
                    // login info rather than from a reply.
                    String url3 = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.RISK_TEST_URL);
                    StringBuffer sb = new StringBuffer(url3);
                    sb.append("?client_id=");
                    try {
                        sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getClientId()),"UTF-8"));
                        sb.append("&id_no=");
                        sb.append(URLEncoder.encode(AES128CBCNoPaddingCrptUtil.encrypt((String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("id_no")),"UTF-8"));
                        sb.append("&full_name=");
                        sb.append(URLEncoder.encode(URLEncoder.encode((String) HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getLoginInfo().get("client_name"),"UTF-8"),"UTF-8"));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    riskUrl = sb.toString();
                    supportRiskTest = true;
                    onLoginComplete(pendingEvent);
                    break;
            }
        }
    };
}
