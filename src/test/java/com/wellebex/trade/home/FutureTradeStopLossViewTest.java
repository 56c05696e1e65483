package com.wellebex.trade.home;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static com.wellebex.trade.home.TradeHomeHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.quote.application.QuoteApplication;
import com.wellebex.standin.http.StopLossFamily;
import com.wellebex.trade.R;
import com.wellebex.trade.login.TradeLoginActivity;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A stop loss set with an opening order is saved with the strategy service once the order is in. */
@RunWith(RobolectricTestRunner.class)
public class FutureTradeStopLossViewTest {

    private TradeHomeHost host;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        // Must be set before the trade home opens; the test asserts the stop-loss block is
        // visible.
        HsConfiguration.getInstance().getParamConfig().setValue("is_need_stop_loss_trade", "true");
        // logged in on the trade login screen: the login's end has the quote module, started as
        // the app starts it, give the strategy service the session's values
        QuoteApplication.init(host.app);
        // The login screen reads its server choice from this parameter.
        HsConfiguration.getInstance().getParamConfig().setValue("trade_servers_list", "111:1:2:恒生UF:2");
        // Granted ahead so the login activity runs with these permissions already held.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start and resume before the account is logged
        // in on it.
        TradeSessions.logIn(Robolectric.buildActivity(TradeLoginActivity.class, new Intent(host.app, TradeLoginActivity.class)
                .putExtra("activity_id", "1-21-1")).setup().get(), TradeHomeHost.ACCOUNT, TradeHomeHost.PASSWORD);
        // Needed so pickContract can find the contract on the keyboard.
        TradeHomeHost.watch("SR909", "XZCE", "白糖909");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aBuyOpenedWithATriggerPriceBelowTheMarketSavesItsStopLoss() throws Exception {
        View panel = host.openTradeHome(null).getRootView().findViewById(R.id.middle_view);
        View stopLoss = panel.findViewById(R.id.stop_loss);
        // Visible only because the stop-loss parameter was turned on in setUp.
        assertEquals(View.VISIBLE, stopLoss.getVisibility());
        host.pickContract(panel, "白糖909");
        TextView buyPrice = panel.findViewById(R.id.future_maiduo_num);
        await(() -> buyPrice.getText().toString().matches("\\d+(\\.\\d+)?"));

        stopLoss.findViewById(R.id.right_btn).performClick();
        ((EditText) stopLoss.findViewById(R.id.trigger_price)).setText("5700");
        ((EditText) panel.findViewById(R.id.stock_amount)).setText("1");
        panel.findViewById(R.id.future_maiduo).performClick();
        idle();
        // Confirmation is required here; the order goes out only on this click.
        FutureTradeDialog.getInstance().getConfirmButton().performClick();

        // saved with the entrust number of the order once the order is in
        StopLossFamily service = host.servers.family(StopLossFamily.class);
        // The servers are static and shared by the test class, so earlier records may exist; the
        // count taken now makes index before point at the new record.
        int before = service.stopLosses().size();
        await(() -> service.stopLosses().size() == before + 1);
        Map<String, String> saved = service.stopLosses().get(before);
        Session session = HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession();
        // The session stores order queries under fund account plus account type.
        String key = session.getFundAccount() + session.getAccountType();
        // the order list asked for once the order is in (one asked for before it may still be current)
        await(() -> session.getEntrustQuery(key) != null && session.getEntrustQuery(key).getRowCount() > 0);
        TradeQuery orders = session.getEntrustQuery(key);
        // Moves the query to its first row before reading a field.
        orders.setIndex(0);
        assertEquals(orders.getInfoByParam("entrust_no"), saved.get("entrust_no"));
        // The typed trigger price 5700 is stored as price, below the contract's 5812 close; the
        // remaining fields are checked against fixed codes.
        assertEquals("5700", saved.get("price"));
        assertEquals("1", saved.get("price_type"));
        assertEquals("SR909", saved.get("contract_code"));
        assertEquals("1", saved.get("entrust_bs"));
        assertEquals("1", saved.get("futures_direction"));
        assertEquals("1", saved.get("bull_or_bear"));
        assertEquals("1", saved.get("expiry_days"));
        assertEquals("0", saved.get("today_open_flag"));
    }
}
