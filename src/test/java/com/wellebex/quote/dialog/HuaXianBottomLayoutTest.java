/*
 * Connects to the counter and initialises the quote module the way the app does. It then logs the
 * default account in through the trade login screen, and waits until the draw-line service has
 * received lineation/check and a safety_code is stored. The test opens the contract detail and
 * waits for the intraday chart's latest price. It then sells 2 lots at the line and checks the
 * condition the draw-line service saved, including the line price and the runtime hxxd_user_id.
 * find walks the window's view tree to the first StockFenshiView that is shown.
 */
package com.wellebex.quote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.quote.activity.Start;
import com.wellebex.quote.application.QuoteApplication;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.DrawLineFamily;
import com.wellebex.trade.login.TradeLoginActivity;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A draw-line order from the contract detail after a trade login: the line at the latest price,
 * a side and lots, saved as a cloud condition through the draw-line service.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaXianBottomLayoutTest {

    private Application app;
    private StandInServers servers;
    private DrawLineFamily drawLine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = Start.app(app);
        // Frozen so the latest price stays the same between reading the line and checking the
        // saved condition.
        servers.quote.setTicking(false);
        drawLine = servers.family(DrawLineFamily.class);
        CounterLogin.connect(servers.counter.getAddress());
        // the default account logged in on the trade login screen: the login's end has the quote
        // module, started as the app starts it, log the draw-line service in
        QuoteApplication.init(app);
        // The trade server list is set before the login screen is built.
        HsConfiguration.getInstance().getParamConfig().setValue("trade_servers_list", "111:1:3:CTP:3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeSessions.logIn(Robolectric.buildActivity(TradeLoginActivity.class,
                new Intent(app, TradeLoginActivity.class).putExtra("activity_id", "1-21-1")).setup().get(), "10001", "111111");
        // Waits for both the check call and the stored safety_code, so the draw-line login has
        // completed before the test runs.
        QuoteStandIn.await("the draw-line login", () -> calls().contains("lineation/check")
                && !Tool.isEmpty(HsConfiguration.getInstance().getRuntimeConfig().getConfig("safety_code")));
    }

    @After
    public void tearDown() {
        servers.quote.setTicking(true);
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
    }

    private List<String> calls() {
        List<String> paths = new ArrayList<>();
        // Collects the paths in the order they were received; the login wait only needs
        // lineation/check to appear anywhere.
        for (Map<String, String> call : drawLine.received) {
            paths.add(call.get("path"));
        }
        return paths;
    }

    private static Stock rebar() {
        StockInfoNew info = Tool.parseStockInfo("XSGE_rb2910_螺纹钢2910");
        Stock stock = new Stock(info);
        stock.setCodeInfo(new CodeInfo("rb2910", info.getCodeType()));
        return stock;
    }

    private static String shownMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.dialog_trade_alert_message);
        // Null when the latest dialog has no alert message view, so other dialogs never match.
        return message == null ? null : message.getText().toString();
    }

    /** Opens the draw-line order of the detail page, sells the lots at the line and confirms; the line's price. */
    private String order(MyStockDetail53Activity detail, String lots) {
        detail.findViewById(R.id.draw_buy).performClick();
        QuoteStandIn.idle();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        // Sell is chosen before the lots are entered. The saved entrust_bs of "2" is what the test
        // expects for this choice.
        panel.findViewById(R.id.hx_sell).performClick();
        ((EditText) panel.findViewById(R.id.hx_shoushu)).setText(lots);
        // The line price is read before confirming, and it is what the saved condition's price
        // fields are compared with.
        String line = find(detail.getWindow().getDecorView()).getFenShiView().linePrice;
        panel.findViewById(R.id.hx_ok).performClick();
        return line;
    }

    @Test
    public void aDrawLineOrderIsSavedAsACloudConditionOfTheLoggedInUser() throws Exception {
        MyStockDetail53Activity detail = Robolectric.buildActivity(MyStockDetail53Activity.class,
                new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", rebar())).setup().get();
        QuoteStandIn.await("the intraday chart with its price", () -> {
            StockFenshiView page = find(detail.getWindow().getDecorView());
            // The new price reads 0 until a quote has reached the chart, so the wait also requires
            // a non-zero value.
            return page != null && page.getFenShiView().getNewPrice() != 0;
        });

        String line = order(detail, "2");
        // The line must start at the chart's latest price.
        assertEquals(find(detail.getWindow().getDecorView()).getFenShiView().getNewPrice(), Double.parseDouble(line), 1e-6);
        QuoteStandIn.await("the saved condition", () -> "云条件单已生成！".equals(shownMessage()));
        // Index 0 is the first condition the draw-line service saved.
        Map<String, String> saved = drawLine.conditions.get(0);
        assertEquals("rb2910", saved.get("contract_code"));
        assertEquals("XSGE", saved.get("hq_type_code"));
        assertEquals("F3", saved.get("futu_exch_type"));
        assertEquals(line, saved.get("price1"));
        assertEquals(line, saved.get("fixed_price"));
        assertEquals("2", saved.get("entrust_bs"));
        assertEquals("1", saved.get("futures_direction"));
        assertEquals("2", saved.get("amount"));
        assertEquals("1", saved.get("expiry_days"));
        assertEquals("2", saved.get("price_mode1"));
        assertEquals(HsConfiguration.getInstance().getRuntimeConfig().getConfig("hxxd_user_id"), saved.get("user_id"));
    }

    private static StockFenshiView find(View view) {
        // isShown requires the view and all its ancestors to be visible, so hidden charts are
        // skipped. The depth-first search returns the first match in child order.
        if (view instanceof StockFenshiView && view.isShown()) {
            return (StockFenshiView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                StockFenshiView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
