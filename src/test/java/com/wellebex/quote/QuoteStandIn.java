package com.wellebex.quote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.skin_module.SkinManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Test help for the quote screens: the stand-ins (one set per test class: H5DataCenter keeps the
 * quote address it first reads), the app's settings pointed at them, the quote session logged in
 * as the start-up does, and a page to host main-screen views.
 */
public final class QuoteStandIn {

    private static StandInServers servers;

    private QuoteStandIn() {
    }

    /** A page of the app (with the search keyboard of every page) that hosts a view. */
    public static class HostActivity extends AbstractBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup content) {
        }

        @Override
        protected void onWellebexInitPage() {
        }

        public boolean isKeyboardShowing() {
            return mSoftKeyBoard != null && mSoftKeyBoard.isKeyboardShowing();
        }

        public void show(View view) {
            getMainLayout().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Starts (once) the stand-ins, points the app at them with an empty watchlist, logs the quote session in. */
    public static StandInServers start(Application app) throws Exception {
        JTRouter.init(app);
        Robolectric.setupContentProvider(MyContentProvider.class);
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        ShPrefUtils.getInstance(app).clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        if (servers == null) {
            servers = StandInServers.start();
        }
        servers.pointAppAt(app);
        HsConfiguration.getInstance().init(app);
        PageConfig.getInstance(app).loadConfig(R.raw.main_page_config);
        SkinManager.getInstance().init(app);
        MyStockTool.resetMyStocks();
        for (String group : new ArrayList<>(MyStockTool.getGroupNames())) {
            MyStockTool.saveMyStocks(group, new ArrayList<>());
        }
        idle();
        connectQuotes(app);
        fetchQuoteToken(app);
        return servers;
    }

    /** The quote session (guest login) and the market list with the price units, as the start-up gets them. */
    private static void connectQuotes(Application app) throws InterruptedException {
        H5DataCenter center = H5DataCenter.getInstance();
        if (center.getSession() != null && unitsLoaded(center)) {
            return;
        }
        final CountDownLatch login = new CountDownLatch(1);
        H5DataCenter.setStateListener(new H5DataCenter.QuoteNetStateListener() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onConnecting(int state) {
            }

            @Override
            public void onLoginSuccess() {
                login.countDown();
            }
        });
        center.connect(app, 0);
        assertTrue("quote login", login.await(10, TimeUnit.SECONDS));
        H5DataCenter.setStateListener(null);
        for (long end = System.currentTimeMillis() + 5000; !unitsLoaded(center)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** Whether the market list's price units are in; false while the quote reply still fills the tables. */
    public static boolean unitsLoaded(H5DataCenter center) {
        try {
            return center.getPriceUnit("CCFX") == 10000;
        } catch (java.util.ConcurrentModificationException filling) {
            return false;
        }
    }

    /** The token of the unified quote service, kept as quote_access_token as the start-up does. */
    private static void fetchQuoteToken(final Application app) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        WinnerAPIRequest.requestQuoteToken(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = new JSONObject(response.body().string()).optString("data");
                    PreferenceManager.getDefaultSharedPreferences(app).edit()
                            .putString("quote_access_token", new JSONObject(data).optString("access_token")).commit();
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    done.countDown();
                }
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (virtual time moving 20 ms a step) until done, at most 10 s of real time. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(what + " in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** The texts shown in the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
