/*
 * Bottom-sheet style picker that lists trade accounts and lets the user switch to one of them.
 * Each onResume rebuilds the list from the stored account history and the live sessions in
 * HsConfiguration. Tapping a row stores its position in mLastPos and opens a confirm dialog, whose
 * button runs switchConfirmListener. For a logged-in row, the listener makes the matching session
 * current, updates the net session number, sends the optional cjhb registration and broadcasts the
 * change. For any other row, it forwards to the login page with prefilled extras. Touches outside
 * the window close the picker.
 */
package com.wellebex.trade.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.business.R;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.model.AccountObject;
import com.wellebex.business.utils.DrawLineTradeUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.constant.TradeRunTimeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换交易用户
 */
public class FutureSwitchSessionActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ArrayAdapter<AccountObject> adapter;
    private Button addAccountButton;
    /**
     * Trade type passed to the login page. Only the confirm listener sets it, for branch codes 1,
     * 3 and 4, and nothing resets it, so -1 means no such code has been confirmed yet.
     */
    private int selectedTradeType = -1;
    /**
     * Position of the last tapped row. onItemClick writes it and switchConfirmListener reads it,
     * so the dialog must be opened through onItemClick to act on the right account.
     */
    protected int mLastPos = 0;
    /**
     * Static and public so other screens can read it; this class sets it to true on every confirm
     * and never clears it.
     */
    public static boolean isChangeAccount = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition for this window; finish sets the matching exit animation.
        overridePendingTransition(R.anim.popupwindow_show_in, R.anim.activity_in_immobility);
        setContentView(com.wellebex.trade.R.layout.future_trade_switchusers_activity);
        Animation anim = AnimationUtils.loadAnimation(this, com.wellebex.trade.R.anim.popwindow_push_down_in);
        findViewById(com.wellebex.trade.R.id.content_layout).setVisibility(View.VISIBLE);
        findViewById(com.wellebex.trade.R.id.content_layout).setAnimation(anim);
        // Window setup runs after setContentView because it looks up the list, button and root
        // views from that layout.
        onWellebexInitPage();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the hide animation replaces the default exit
        // transition.
        overridePendingTransition(0,R.anim.popupwindow_hide);
    }

    private View.OnClickListener switchConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isChangeAccount = true;
            AccountObject obj = (AccountObject) adapter.getItem(mLastPos);
            if (obj.isLoggedIn()) {
                // 已经登录的用户直接选中,获取已登录用户信息
                List<Session> sessions = HsConfiguration.getInstance().getTradeInfoConfig().getSessions();
                if (sessions != null && sessions.size() > 0) {
                    int length = sessions.size();
                    // History rows may show the account as server-dash-account, e.g. "srvA-10086"
                    // gives "10086"; accounts without a dash pass unchanged.
                    String accountId = obj.getAccount().contains("-") ? obj.getAccount().split("-")[1] : obj.getAccount();
                    for (int i = 0; i < length; i++) {
                        Session session = sessions.get(i);
                        String branch = String.valueOf(sessions.get(i).getTradeType().getType());
                        HsLog.error("test--账号切换", "选中账号：" + accountId + "\nSeeion=>trade_server" + session.getLoginInfo().get("trade_server") +"\nAccount" + session.getAccountContent());
                        // A session matches when its trade type equals the row's branch code, its
                        // fund account or account content equals the bare account, and its login
                        // trade_server equals the row's account id. The first match wins and the
                        // loop stops.
                        if (branch.equals(obj.getBranchCode())
                                && (session.getFundAccount().equals(accountId)
                                || session.getAccountContent().equals(accountId)) //交易账户/客户号/资金账号相等
                                && session.getLoginInfo().get("trade_server").equals(obj.getAccountId())) {
                            HsLog.error("test--账号切换","session  和  obj相同");
                            HsConfiguration.getInstance().getTradeInfoConfig().setCurrentSession(session);
                            // later packets carry the chosen session's number, not the one a reply stored last
                            MacsNetManager.setSessionNo(session.getSessionNo());
                            // This runs after setCurrentSession, so sendCjhbRegister attaches the
                            // session_no of the session selected.
                            sendCjhbRegister(session.getFundAccount(), session.getPassword(), session.getLoginInfo().get("trade_server"));
                            // Subscribers to "change_trade_account" are told only after the
                            // current session and the net session number have been switched.
                            notifyAccountChanged();
                            // Drawing-line trade helpers are reset and then reload their session
                            // parameters from the newly current session.
                            DrawLineTradeUtils.resetCheckCount();
                            DrawLineTradeUtils.setQueryOrTradeType(1);
                            DrawLineTradeUtils.loadSessionParams();
                            finish();
                            break;
                        }
                    }
                }
            } else {
                Intent intent = new Intent();
                // A row that is not logged in opens login page "1-21-1", prefilled with the bare
                // account, its remark as account type, its branch code and its account id.
                intent.putExtra("login_account", obj.getAccount().contains("-") ? obj.getAccount().split("-")[1] : obj.getAccount());
                intent.putExtra("login_account_type", obj.getRemark());
                intent.putExtra("login_trade_type", obj.getBranchCode());
                intent.putExtra("login_countertype", obj.getAccountId());
                // Any branch code other than 1, 3 or 4 keeps the earlier value, so tradeType is
                // left out only while the field is still -1.
                if (obj.getBranchCode().equals("1")) {
                    selectedTradeType = 1;
                } else if (obj.getBranchCode().equals("3")) {
                    selectedTradeType = 3;
                }  else if (obj.getBranchCode().equals("4")) {
                    selectedTradeType = 4;
                }
                if (selectedTradeType != -1) {
                    intent.putExtra("tradeType", selectedTradeType);
                }
                ForwardUtils.forward(FutureSwitchSessionActivity.this, "1-21-1", intent);
            }
            // These steps run after both branches. If no session matched, the check code and
            // changed flag are still set and the dialog and picker still close, but no switch
            // happens.
            TradeRunTimeValue.checkCode = 0;
            HsConfiguration.getInstance().getTradeInfoConfig().setAccountChanged(true);
            FutureTradeDialog.getInstance().dismiss();
            finish();

        }
    };

    /**
     * Maps a trade type code to a display label: "2" gives 期货交易 and "4" gives 股票期权. Any other
     * value, including non-numeric text or null, which makes parseInt throw, falls through to
     * 未知类型.
     */
    private String getTradeTypeName(String branch) {
        try {
            int typeId = Integer.parseInt(branch);
            if (typeId == 2) {
                return "期货交易";
            } else if (typeId == 4) {
                return "股票期权";
            }
        } catch (Exception e) {
        }
        return "未知类型";
    }

    protected void onWellebexInitPage() {
        setTheme(com.wellebex.trade.R.style.futureSwitchTheme);
        listView = findViewById(com.wellebex.trade.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(false);
        listView.requestFocus();
        listView.requestFocusFromTouch();
        listView.setScrollingCacheEnabled(true);
        listView.setScrollContainer(true);
        listView.setOnItemClickListener(this);
        addAccountButton = (Button) findViewById(com.wellebex.trade.R.id.add_account_btn);
        addAccountButton.setOnClickListener(this::onAddAccountClick);
        findViewById(com.wellebex.trade.R.id.root).setOnClickListener(this::onRootClick);
        // The window is stretched to full screen and anchored to the bottom, so the list sits over
        // the dimmed background color like a bottom sheet.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(com.wellebex.trade.R.color.home_dialog_bg_color)));
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(lp);
        // Not-touch-modal lets touches outside the window reach whatever lies behind it.
        // Watch-outside-touch still reports them here as ACTION_OUTSIDE, which onTouchEvent uses
        // to close the picker.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    /**
     * Opens the same login page as an unlogged row, marked as an add-account login with trade type
     * 1, then closes the picker.
     */
    private void onAddAccountClick(View view) {
        Intent intent;
        if (getIntent() != null) {
            intent = getIntent();
        } else {
            intent = new Intent();
        }
        intent.putExtra("add_stock_account_login", true);
        intent.putExtra("tradeType", 1);
        intent.putExtra("isAccountEnable", true);
        ForwardUtils.forward(this, "1-21-1", getIntent());
        this.finish();
    }

    /**
     * Tapping the area around the list closes the picker.
     */
    private void onRootClick(View view) {
        this.finish();
    }

    /**
     * trade_servers_list is read as comma-separated entries of colon-separated fields. The method
     * returns field 3 of the first entry whose field 2 equals countertype, e.g. "x:y:7:srv7" with
     * countertype "7" gives "srv7". It returns null when the list is unset or no entry matches.
     */
    private String getTradeServer(String accountId, String countertype) {
        String tradeServers = HsConfiguration.getInstance().getParamConfig().getConfig("trade_servers_list");
        if (tradeServers != null) {
            String[] servers = tradeServers.split(",");
            for (String ser : servers) {
                String[] currentServer = ser.split(":");
                if (currentServer[2].equals(countertype)) {
                    return currentServer[3];
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触屏事件监听
        if (4 == event.getAction()) {
            this.finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * on click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mLastPos = position;
        // An ArrayAdapter built with only a layout id needs every row to be a TextView, so this
        // cast holds for rows from this adapter.
        String confirmDialogInfo = "是否切换至\n" + ((TextView) view).getText();
        FutureTradeDialog.getInstance().createDialog(this, 18, confirmDialogInfo);
        // The shared dialog is rebuilt on each tap and its confirm button rebound, so the listener
        // acts on the latest mLastPos.
        FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(switchConfirmListener);
        FutureTradeDialog.getInstance().show();

    }

    /**
     * 通知交易账户已切换
     */
    private void notifyAccountChanged() {
        EventAction eventAction = new EventAction("change_trade_account");
        EventBus.getDefault().post(eventAction);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so sessions logged in from the login page this
        // picker opens appear when the user returns.
        List<Session> sessions = HsConfiguration.getInstance().getTradeInfoConfig().getSessions();
        Map<String, Boolean> sessionsMap = new HashMap<>(10);
        if (sessions.size() > 0) {
            for (Session session : sessions) {
                // Logged-in key: fund account, trade type and trade server code (field 2 of
                // trade_servers_list, as the history keeps it), joined by commas.
                sessionsMap.put(session.getFundAccount() + "," + session.getTradeType().getType() + "," + session.getTradeServer(), true);
            }
        }

        DBUtils dbUtil = DBUtils.getInstance(this);
        Map<String, Boolean> objsMap = new HashMap<>(10);
        List<AccountObject> objs = new ArrayList<>();
        if (dbUtil != null) {
            // History is "|"-separated rows of comma-separated fields: 0 is the account, 1 the
            // trade type, 2 the remark and 3 the counter code, and the last field is the enabled
            // flag.
            String historyList = dbUtil.getValue("account_his_list");
            if (!Tool.isEmpty(historyList)) {
                String[] userlist = historyList.split("\\|");
                for (int i = 0; i < userlist.length; i++) {
                    String[] userInfo = userlist[i].split(",");
                    // Rows are deduplicated by account, trade type and counter code, and only the
                    // first row seen with each key is kept.
                    if (!objsMap.containsKey(userInfo[0] + "," + userInfo[1] + "," + userInfo[3])) {//去重
                        String userTradeServer = getTradeServer(userInfo[0], userInfo[3]);
                        objsMap.put(userInfo[0] + "," + userInfo[1] + "," + userInfo[3], true);
                        AccountObject accountObject;
                        // When a server is configured for the counter code, the account is shown
                        // with that server as a prefix, which the confirm listener strips off
                        // again.
                        if (!Tool.isTrimEmpty(userTradeServer)) {
                            accountObject = new AccountObject(userTradeServer + "-" + userInfo[0], userInfo[1], getTradeTypeName(userInfo[1]), userInfo[3],
                                    false, Boolean.parseBoolean(userInfo[userInfo.length - 1]));
                        } else {
                            accountObject = new AccountObject(userInfo[0], userInfo[1], getTradeTypeName(userInfo[1]), userInfo[3],
                                    false, Boolean.parseBoolean(userInfo[userInfo.length - 1]));
                        }
                        accountObject.setRemark(userInfo[2]);
                        // Logged-in rows are inserted at index 0 and kept even when disabled, so
                        // they come first in reverse history order. For example, logged-in rows A
                        // then B list as B, A, followed by the others.
                        if (sessionsMap.containsKey(userInfo[0] + "," + userInfo[1] + "," + userInfo[3])) {//已经登录 置为选中状态
                            accountObject.setLoggedIn(true);
                            objs.add(0, accountObject);//登录过的显示在前面
                        } else if (accountObject.isEnabled()){//未登录不显示停用账户
                            objs.add(accountObject);
                        }
                    }
                }
            }
        }
        // Sessions that have no history row under either their account content or their fund
        // account are added at the top as logged-in, enabled rows.
        if (sessions.size() > 0) {
            for (int i = 0; i < sessions.size(); i++) {
                Session session = sessions.get(i);
                String account = session.getAccountContent();
                String fundAccount = session.getFundAccount();
                String branch = "" + session.getTradeType().getType();
                String trade_type = session.getTradeServer();
                if (!objsMap.containsKey(account + "," + branch + "," + trade_type) && !objsMap.containsKey(fundAccount + "," + branch + "," + trade_type)) {
                    String tradetype = String.valueOf(session.getTradeType().getType());
                    String accountId = getTradeServer(account, trade_type);
                    AccountObject obj = new AccountObject(accountId + "-" + session.getFundAccount(), tradetype, getTradeTypeName(tradetype), trade_type, true, true);
                    obj.setRemark(session.getAccountType());
                    objs.add(0, obj);
                } else if (!objsMap.containsKey(account + "," + branch + "," + trade_type)) {
                    objsMap.containsKey(fundAccount + "," + branch + "," + trade_type);
                }
            }
        }
        // A new adapter replaces the old list, so mLastPos indexes into this new array from now
        // on.
        adapter = new ArrayAdapter<>(this,com.wellebex.trade.R.layout.switch_item_layout, objs.toArray(new AccountObject[]{}));
        listView.setAdapter(adapter);

    }

    /**
     * 按配置发送cjhb注册包
     */
    private void sendCjhbRegister(String fundAccount, String password, String trade_server) {
        // 不需要发送cjhb不走此逻辑
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("trade_cjhb_register")) {
            // This runs only when the trade_cjhb_register parameter is true. session_no is added
            // only when a current session exists, and the packet is sent with no callback.
            TablePacket packet = new TablePacket(111, 60000);
            packet.setInfoByParam("fund_account", fundAccount);
            packet.setInfoByParam("password", password);
            packet.setInfoByParam("trade_server", Tool.formatTradeServer(trade_server));
            String sessionNo = null;
            if (HsConfiguration.getInstance().getTradeInfoConfig() != null && HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null){
                sessionNo = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession().getSessionNo();
            }
            if (null != sessionNo) {
                packet.setInfoByParam("session_no", sessionNo);
            }
            MacsNetManager.sendTablePacket(packet, null, false);
        }
    }
}
