/*
 * Sets up a logged-in futures account at the counter, with a rebar contract priced at the quote
 * snapshot's last price. Quote ticking is stopped so prices hold still while the test asserts. The
 * test stores 3 lots on the default-lots page, opens the contract detail and its fast-buy panel,
 * and checks the lots, the price mode and the shown buy price. It then finds the placed order by
 * querying the counter's futures entrusts directly. A second order of 999 lots must be refused
 * with the counter's message and the trade dialog closed. tearDown resumes ticking and clears the
 * trade sessions for later tests.
 */
package com.wellebex.quote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.QuoteStandIn;
import com.wellebex.quote.R;
import com.wellebex.quote.activity.DefaultOrderCountActivity;
import com.wellebex.quote.activity.MyStockDetail53Activity;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.widget.dialog.HsAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Fast buy/sell from the contract detail after a trade login: the default lots of the product (set
 * on 1-20-9-1-1) are offered, the order at the opposite price reaches the counter and its number is
 * shown; a refused order shows the counter's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class FastBuySellKeyBoardViewTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = com.wellebex.quote.activity.Start.app(app);
        // Frozen so that the snapshot read later equals what the panel shows. Ticking resumes in
        // tearDown.
        servers.quote.setTicking(false);
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("tubiaobaojia", "1");
        Counter counter = servers.counter.getCounter();
        counter.addAccount("10001", "111111", 100_000);
        // The counter contract takes the quote's current last price, so the counter and the quote
        // agree on the contract's level.
        double last = (Double) servers.quote.snapshot("rb2910", "XSGE").get("last_px");
        counter.addContract("rb2910", "螺纹钢2910", "F3", "1", 10, 0.10, 3, 0, "20291015", last);
        CounterLogin.connect(servers.counter.getAddress());
        CounterLogin.login("10001", "111111");
        // Marks the trade login locally as well, in addition to the counter login above.
        HsConfiguration.getInstance().getTradeInfoConfig().setLoggedIn(true);
    }

    @After
    public void tearDown() {
        servers.quote.setTicking(true);
        HsConfiguration.getInstance().getTradeInfoConfig().clearSessionList();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // In this test the RecyclerViews have no children until they are measured and laid out.
        // Forcing a 480×800 layout binds the visible rows, so getChildAt(0) returns the first one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Sets the default lots of rebar on the default-lots page (上期所, 螺纹钢). */
    private void setRebarLots(String lots) throws Exception {
        HsConfiguration configuration = HsConfiguration.getInstance();
        // The default-lots page builds its exchange tabs from the cloud market list, so the test
        // waits for that list to be non-empty before opening the page.
        configuration.getCloudFileConfig().refresh();
        QuoteStandIn.await("the markets", () -> configuration.getCloudMarketList() != null
                && !configuration.getCloudMarketList().isEmpty());
        ActivityController<DefaultOrderCountActivity> controller = Robolectric.buildActivity(DefaultOrderCountActivity.class).setup();
        DefaultOrderCountActivity page = controller.get();
        RecyclerView types = laidOut(page.findViewById(R.id.rv_order_count_type));
        // Confirms that the first tab and the first product are the ones being edited, so the lots
        // go into rebar's row.
        assertEquals("上期所", ((TextView) types.getChildAt(0).findViewById(R.id.tv_default_order_count_type)).getText().toString());
        RecyclerView products = laidOut(page.findViewById(R.id.rv_order_count_detail));
        View rebar = products.getChildAt(0);
        assertEquals("螺纹钢", ((TextView) rebar.findViewById(R.id.tv_default_order_count_name)).getText().toString());
        EditText input = rebar.findViewById(R.id.et_default_order_count);
        input.requestFocus();
        input.setText(lots);
        // Moves the page to paused. The detail page opened later is expected to offer these lots,
        // so they must be stored by this point.
        controller.pause();
    }

    private static Stock rebar() {
        // The string gives market, code and name. The CodeInfo is built from the parsed code type.
        StockInfoNew info = Tool.parseStockInfo("XSGE_rb2910_螺纹钢2910");
        Stock stock = new Stock(info);
        stock.setCodeInfo(new CodeInfo("rb2910", info.getCodeType()));
        return stock;
    }

    private static String alertMessage() {
        // Returns null unless the latest dialog is a showing HsAlertDialog. This lets the await
        // poll until the order's answer appears.
        return ShadowDialog.getLatestDialog() instanceof HsAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_trade_alert_message)).getText().toString()
                : null;
    }

    @Test
    public void aFastBuyWithTheProductsDefaultLotsReachesTheCounterAtTheAskAndShowsItsNumber() throws Exception {
        setRebarLots("3");
        MyStockDetail53Activity detail = Robolectric.buildActivity(MyStockDetail53Activity.class,
                new Intent(app, MyStockDetail53Activity.class).putExtra("stock_key", rebar())).setup().get();
        Map<String, Object> quote = servers.quote.snapshot("rb2910", "XSGE");
        // The panel's price is compared as text, so the expected value is formatted to two
        // decimals here.
        String ask = Tool.formatDecimal((Double) quote.get("bid_price_o"), 2);
        // The price shows "--" until the first quote arrives.
        QuoteStandIn.await("the quote", () -> !"--".equals(((TextView) detail.findViewById(R.id.TV_price_current)).getText().toString()));

        detail.findViewById(R.id.fast_buy).performClick();
        // Lets the popup be created before the latest popup window is read.
        QuoteStandIn.idle();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("3", ((EditText) panel.findViewById(R.id.et_input_amount)).getText().toString());
        assertEquals("对手价", ((EditText) panel.findViewById(R.id.et_input_price_data)).getText().toString());
        // The panel's prices fill in after it opens, so the test waits instead of asserting at
        // once.
        QuoteStandIn.await("the prices", () -> ask.equals(((TextView) panel.findViewById(R.id.tv_fast_buy_price)).getText().toString()));

        panel.findViewById(R.id.ll_fast_buy).performClick();
        assertTrue(FutureTradeDialog.getInstance().isShowing());
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        QuoteStandIn.await("the order's answer", () -> alertMessage() != null);
        assertTrue(alertMessage(), alertMessage().startsWith("委托成功\n委托编号："));
        // The entrust number is whatever follows the fixed success prefix in the alert message.
        String entrustNo = alertMessage().substring("委托成功\n委托编号：".length());

        // Queries the counter directly rather than through the page, so the check does not depend
        // on any list shown in the app.
        INetworkEvent orders = CounterLogin.request(RequestAPI::queryFuturesEntrusts);
        TradeQuery rows = new TradeQuery(orders.getMessageBody());
        boolean found = false;
        // Scans every row, because the counter may hold other orders; only the row with the shown
        // number is checked.
        for (int i = 0; i < rows.getRowCount(); i++) {
            rows.setIndex(i);
            if (entrustNo.equals(rows.getInfoByParam("entrust_no"))) {
                found = true;
                assertEquals("rb2910", rows.getInfoByParam("contract_code"));
                assertEquals("买入", rows.getInfoByParam("entrust_bs"));
                assertEquals("开仓", rows.getInfoByParam("futures_direction"));
                assertEquals("3", rows.getInfoByParam("entrust_amount"));
                // Compared as doubles with a tolerance, so textual differences such as trailing
                // zeros do not matter.
                assertEquals(Double.parseDouble(ask), Double.parseDouble(rows.getInfoByParam("futu_entrust_price")), 1e-6);
            }
        }
        assertTrue("the order is at the counter", found);

        // more lots than the funds allow: the counter's refusal is shown
        ((EditText) panel.findViewById(R.id.et_input_amount)).setText("999");
        panel.findViewById(R.id.ll_fast_buy).performClick();
        FutureTradeDialog.getInstance().getConfirmButton().performClick();
        QuoteStandIn.await("the refusal", () -> "可用资金不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the trade dialog must be closed, not left open for a retry.
        assertFalse(FutureTradeDialog.getInstance().isShowing());
    }
}
