package com.wellebex.trade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.trade.R;
import com.wellebex.trade.home.TradeHomeHost;
import com.wellebex.trade.more.TradeSessions;
import com.wellebex.trade.query.MarginQueryActivity;
import com.wellebex.trade.spare.activity.SoftDownLoadActivity;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

/**
 * From the start: the trade login screen's links (tl_ext_config of the counter's parameters) open
 * the software list and, with an account logged in, the margin calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginExtListenerTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        // With ticking off last_px stays fixed, so the snapshot read for an expected margin equals
        // the price the calculator used a moment later.
        servers.quote.setTicking(false);
        // Granted up front, so the app's permission checks report these as held under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Ticking is switched back on before the servers stop, so the setting does not outlast
        // this test.
        servers.quote.setTicking(true);
        servers.stop();
    }

    private static void tap(Activity page, String text) throws InterruptedException {
        // The link is looked up by its displayed text in the page's decor view; assertNotNull
        // fails with that text as its message when no such view exists.
        TextView link = TradeHomeHost.text(page.getWindow().getDecorView(), text);
        assertNotNull(text, link);
        link.performClick();
        // Stepping lets the click's effects, such as a page start, run before the caller waits for
        // the next page.
        AppLauncher.step();
    }

    /** The margin of lots of a contract picked from the calculator's suggestions. */
    private String margin(MarginQueryActivity page, String code, String lots) throws InterruptedException {
        AutoCompleteTextView input = page.findViewById(R.id.et_stock_names);
        // Cleared so the second contract's code is not appended to the first one's.
        input.setText("");
        // One character per step lets the input's watcher run after each keystroke, as typing
        // does, so its suggestion adapter gets filled.
        for (char c : code.toCharArray()) {
            input.append(String.valueOf(c));
            AppLauncher.step();
        }
        // Only once the adapter has rows can row 0 be picked; pick() then puts that completion
        // into the field and runs the input's listener.
        TradeStandIns.await(() -> input.getAdapter() != null && input.getAdapter().getCount() > 0);
        TradeSessions.pick(input, 0);
        AppLauncher.step();
        ((EditText) page.findViewById(R.id.et_stock_amount)).setText(lots);
        TextView bail = page.findViewById(R.id.bail);
        page.findViewById(R.id.query_bail).performClick();
        // The result field stays empty until the query's reply arrives, so a non-empty text means
        // the margin has been shown.
        TradeStandIns.await(() -> bail.getText().length() > 0);
        return bail.getText().toString();
    }

    @Test
    public void theLinksOpenTheSoftwareListAndTheMarginOfTwoContracts() throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        // The first launch gets up to 60 s; later page changes are given 10 s each.
        HsMainActivity main = AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // The bottom bar's trade tab is found by its tag "trade"; with no account logged in yet,
        // this leads to the login screen.
        main.findViewById(com.wellebex.main.R.id.main_bottom_layout).findViewWithTag("trade").performClick();
        TradeLoginActivity login = AppLauncher.runUntil(app, TradeLoginActivity.class, 10_000);

        tap(login, "软件下载");
        SoftDownLoadActivity soft = AppLauncher.runUntil(app, SoftDownLoadActivity.class, 10_000);
        RecyclerView list = soft.findViewById(R.id.appListView);
        // Exactly one app is expected in the list, and its name must be 期货交易.
        assertEquals(1, list.getAdapter().getItemCount());
        // The holder for row 0 is created and bound by hand, so the name can be read without
        // waiting for the RecyclerView to lay out.
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(new FrameLayout(soft), 0);
        list.getAdapter().onBindViewHolder(holder, 0);
        assertEquals("期货交易", ((TextView) holder.itemView.findViewById(R.id.appNameTextView)).getText().toString());
        // Finishing the list page leaves the login screen on top for the login below.
        soft.finish();

        // the default account logged in, the login screen to add another one shows the links again
        TradeSessions.logIn(login, "10001", "111111");
        // Forwards to page "1-21-1", the id TradeSessions also uses for the login screen; the
        // add_stock_account_login extra makes it open again after a session exists.
        ForwardUtils.forward(main, "1-21-1", new Intent().putExtra("add_stock_account_login", true));
        tap(AppLauncher.runUntil(app, TradeLoginActivity.class, 10_000), "保证金计算");
        MarginQueryActivity calculator = AppLauncher.runUntil(app, MarginQueryActivity.class, 10_000);

        // price × margin ratio (instruments.csv) × multiplier × lots
        DecimalFormat money = new DecimalFormat("#######0.00");
        // Worked example: if last_px is 5000, SR909 with ratio 0.07, multiplier 10 and 2 lots
        // gives 5000 × 0.07 × 10 × 2 = 7000, formatted as "7000.00" (two decimals, no grouping).
        double sugar = ((Number) servers.quote.snapshot("SR909", "XZCE").get("last_px")).doubleValue();
        assertEquals(money.format(sugar * 0.07 * 10 * 2), margin(calculator, "SR909", "2"));
        double copper = ((Number) servers.quote.snapshot("cu2908", "XSGE").get("last_px")).doubleValue();
        // Likewise, at 50000 for cu2908 the margin is 50000 × 0.10 × 5 × 3 = 75000, shown as
        // "75000.00".
        assertEquals(money.format(copper * 0.10 * 5 * 3), margin(calculator, "cu2908", "3"));
    }
}
