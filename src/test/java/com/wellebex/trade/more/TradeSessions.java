package com.wellebex.trade.more;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsEntrustConfirmPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeLoginActivity;
import com.wellebex.trade.home.TradeHomeHost;
import com.wellebex.trade.login.TradeStandIns;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test help for the trade pages: the stand-ins running, an account (with a bank) on the counter,
 * logged in on the trade login screen.
 */
public final class TradeSessions {

    /** The trade home tab the login opens, as the main screen hosts it. */
    public static class Tab extends BaseView {
        public Tab(Context context, String pageName, Bundle arguments) {
            super(context, pageName, arguments);
            rootView = new FrameLayout(context);
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initView() {
        }
    }

    public static final String ACCOUNT = "80001";
    public static final String PASSWORD = "111111";
    public static final String BANK_NO = "0102";
    public static final String BANK_PASSWORD = "888888";

    public final Application app;
    public final TradeStandIns standIns;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public TradeSessions(Application app) throws IOException {
        this.app = app;
        standIns = new TradeStandIns(app);
        standIns.counter.addAccount(ACCOUNT, PASSWORD, 1_000_000);
        standIns.counter.addBank(ACCOUNT, BANK_NO, "工商银行", "6222020200001111", BANK_PASSWORD, 50_000);
        HsConfiguration.getInstance().getParamConfig().setValue("trade_servers_list", "111:1:2:恒生UF:2");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ViewMapping.getInstance().register("trade", "交易", Tab.class);
        UiManager.getInstance().setContainer(new FrameLayout(app));
    }

    /** Logs the account in on the trade login screen, as a user does, and returns the session it made current. */
    public Session login(String account, String password) throws InterruptedException {
        Intent intent = new Intent(app, TradeLoginActivity.class).putExtra("activity_id", "1-21-1");
        logIn(open(TradeLoginActivity.class, intent), account, password);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the pages logging in opened
        }
        return session();
    }

    /** Types the account and password on the login screen, ticks the risk box and logs in. */
    public static void logIn(TradeLoginActivity activity, String account, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.account_edit)).setText(account);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        CheckBox risk = activity.findViewById(R.id.confirm_risk);
        if (!risk.isChecked()) {
            risk.performClick();
            ShadowLooper.idleMainLooper();
            if (FutureTradeDialog.getInstance().isShowing()) {
                FutureTradeDialog.getInstance().getConfirmButton().performClick();
            }
        }
        ShadowToast.reset();
        activity.findViewById(R.id.trade_login).performClick();
        TradeStandIns.await(() -> "交易登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    public Session login() throws InterruptedException {
        return login(ACCOUNT, PASSWORD);
    }

    /** The app's quote connection (H5DataCenter) to the quote stand-in, logged in. */
    public void connectQuotes() throws InterruptedException {
        TradeHomeHost.connectQuotes(app);
    }

    /** The app's code table (contracts, exchanges, multipliers) loaded from the stand-in. */
    public static void loadCodeTable(String code) throws InterruptedException {
        HsConfiguration.getInstance().getCodeFileConfig().refresh();
        TradeStandIns.await(() -> Tool.getCodeMessage(code) != null);
    }

    /** Opens lots at the price as the order panel sends an order (its trading code and seat from the session); gives its entrust number. */
    public static String open(String code, String exchange, String bs, int lots, String price) throws InterruptedException {
        Session session = session();
        FutsEntrustConfirmPacket packet = new FutsEntrustConfirmPacket();
        packet.setContractCode(code);
        packet.setExchangeType(exchange);
        packet.setEntrustBs(bs);
        packet.setFuturesDirection("1");
        packet.setHedgeType("0");
        packet.setEntrustAmount(String.valueOf(lots));
        packet.setFutuEntrustPrice(price);
        packet.setFuturesAccount(session.getFuturesAccount(exchange, "0"));
        INetworkEvent event = CounterLogin.send(packet);
        if (event.getReturnCode() != 0) {
            throw new AssertionError(event.getErrorInfo());
        }
        return new FutsEntrustConfirmPacket(event.getMessageBody()).getEntrustNo();
    }

    /** Starts the page as the system does; stop() ends it (so it leaves no listeners behind). */
    public <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Taps a row of a contract input's drop-down: its completion goes into the field, then the input's listener runs. */
    public static void pick(AutoCompleteTextView input, int row) {
        input.showDropDown();
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }

    public static Session session() {
        return HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
    }

    /** The text of the trade dialog on screen. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.wellebex.business.R.id.trade_dialog_content))
                .getText().toString();
    }

    public void stop() {
        FutureTradeDialog.getInstance().dismiss();
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the page itself
            }
        }
        standIns.stop();
    }
}
