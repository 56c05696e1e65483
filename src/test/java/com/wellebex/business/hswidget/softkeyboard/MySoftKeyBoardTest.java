/*
 * Runs the futures search keyboard end to end under Robolectric. A test page's search button opens
 * the keyboard in a popup window, and market tabs and contract keys type letters into its code
 * field. The keyword goes to the quote search server started in setUp, and a listed result can
 * open a detail page or join the watchlist. setUp runs in this order: router, content provider and
 * database, servers, configuration, a quote token stored in preferences for the search, and
 * finally the "1-6" page registration that a chosen result opens. Results arrive asynchronously,
 * so the tests poll and drain the main looper.
 */
package com.wellebex.business.hswidget.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.base.BaseView;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.network.WinnerAPIRequest;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.QuoteSearchFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MySoftKeyBoardTest {

    /** A page with a search button, as the quote and trade pages have. */
    public static class SearchPage extends AbstractBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in effect while the base page's
            // onCreate runs.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup content) {
            // Given the id R.id.search_button so openSearch can find and click it; the click goes
            // to handleSoftKeyBoard, which the tests expect to show the keyboard popup.
            Button search = new Button(context);
            search.setId(R.id.search_button);
            search.setOnClickListener(v -> handleSoftKeyBoard());
            getMainLayout().addView(search);
        }

        @Override
        protected void onWellebexInitPage() {
        }

        /**
         * Exposes the base page's mSoftKeyBoard so tests can check isKeyboardShowing.
         */
        MySoftKeyBoard keyboard() {
            return mSoftKeyBoard;
        }
    }

    /** The detail page "1-6" stands here as a main-screen view that keeps what it was opened with. */
    public static class DetailPage extends BaseView {
        public DetailPage(Context context, String pageName, Bundle arguments) {
            super(context, pageName, arguments);
        }

        @Override
        protected void initData() {
            // A bare FrameLayout is enough as root, because the tests read only this view's page
            // name and arguments.
            rootView = new FrameLayout(context);
        }

        @Override
        protected void initView() {
        }
    }

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JTRouter.init(app);
        Robolectric.setupContentProvider(MyContentProvider.class);
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        // These servers answer the token request and record the search keywords the tests read
        // through family(QuoteSearchFamily.class).
        servers = StandInServers.start(app);
        HsConfiguration.getInstance().init(app);
        // Drains main-thread work queued by the set-up calls above before the site fields below
        // are reset.
        idle();
        // an earlier test's site query may have been answered without site info (see report)
        HsConfiguration.mainSiteInfo = "";
        HsConfiguration.backupSiteInfo = "";
        fetchQuoteToken();
        // Maps page "1-6" to DetailPage with its title, so choosing a result builds a DetailPage
        // that UiManager then holds as the current view.
        ViewMapping.getInstance().register("1-6", "合约详情", DetailPage.class);
    }

    @After
    public void tearDown() {
        // Stopped after every test; setUp starts new ones for the next test.
        servers.stop();
    }

    /** The quote token the cloud search wants, got and kept as the start-up does. */
    private void fetchQuoteToken() throws InterruptedException {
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
        // await gives false on timeout, so a request with no answer fails set-up instead of
        // letting the tests run without a token.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the search button, drains the looper so the popup is shown, and returns the latest
     * popup's content view, which holds the tabs, key rows, code_edit and stock_list.
     */
    private View openSearch(SearchPage page) {
        page.findViewById(R.id.search_button).performClick();
        idle();
        assertTrue(page.keyboard().isKeyboardShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Finds a key in one row by exact text. Every child of the row is cast to Button, and a
     * missing key fails with an AssertionError naming it.
     */
    private static Button key(View keyboard, int rowId, String text) {
        ViewGroup row = keyboard.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.contentEquals(((Button) row.getChildAt(i)).getText())) {
                return (Button) row.getChildAt(i);
            }
        }
        throw new AssertionError("no key " + text);
    }

    /**
     * Results come back asynchronously, so this sleeps 20 ms and drains the looper up to 250
     * times, about five seconds in all, until the list has an adapter.
     */
    private static ListAdapter awaitResults(ListView list) throws InterruptedException {
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull("no results listed", list.getAdapter());
        return list.getAdapter();
    }

    @Test
    public void typedContractLettersListTheMatchingContractsAndChoosingOneOpensItsDetailPage() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        View keyboard = openSearch(page);

        // the SHFE tab shows its contract keys, and its key "RB" types the letters
        keyboard.findViewById(R.id.futures_name_sh).performClick();
        key(keyboard, R.id.linearLayout_futures_sh_first, "RB").performClick();
        assertEquals("RB", ((EditText) keyboard.findViewById(R.id.code_edit)).getText().toString());

        ListView list = keyboard.findViewById(R.id.stock_list);
        ListAdapter results = awaitResults(list);
        // The server got the key's letters unchanged as its first keyword and answered with one
        // contract.
        assertEquals("RB", servers.family(QuoteSearchFamily.class).keywords().get(0));
        assertEquals(1, results.getCount());
        View row = results.getView(0, null, list);
        assertEquals("螺纹钢2910", ((TextView) row.findViewById(R.id.stock_name)).getText().toString());
        assertEquals("rb2910", ((TextView) row.findViewById(R.id.stock_code)).getText().toString());

        // Clicking row 0 opens the detail page. Once UiManager is given a container, its current
        // view must be page "1-6" carrying the contract code and name as arguments.
        list.performItemClick(row, 0, 0);
        idle();
        UiManager.getInstance().setContainer(new FrameLayout(app));
        BaseView detail = UiManager.getInstance().getCurrentView();
        assertEquals("1-6", detail.getPageName());
        assertEquals("rb2910", detail.getArguments().getString("stock_code"));
        assertEquals("螺纹钢2910", detail.getArguments().getString("title"));
        // Choosing a result also records it in the search history as "XSGE", the code and the name
        // joined by underscores.
        assertTrue(HsConfiguration.getInstance().getRuntimeConfig().getSearchHistory()
                .contains("XSGE_rb2910_螺纹钢2910"));
    }

    @Test
    public void theAddKeyOfAResultPutsTheContractInTheWatchlist() throws Exception {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        View keyboard = openSearch(page);
        keyboard.findViewById(R.id.futures_name_zj).performClick();
        key(keyboard, R.id.linearLayout_futures_zj_first, "IF").performClick();
        ListView list = keyboard.findViewById(R.id.stock_list);
        View row = awaitResults(list).getView(0, null, list);
        assertEquals("IF2909", ((TextView) row.findViewById(R.id.stock_code)).getText().toString());

        // The add key stores the contract as the first watchlist entry and swaps itself for the
        // "已添加" label on the same row.
        row.findViewById(R.id.add_mystock).performClick();

        assertEquals("IF2909", com.wellebex.common.utils.MyStockTool.getMyStocks().get(0).getCode());
        TextView added = row.findViewById(R.id.exist_mystock);
        assertEquals(View.VISIBLE, added.getVisibility());
        assertEquals("已添加", added.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.add_mystock).getVisibility());
    }

    @Test
    public void theLoginCodeCommandIsConsumedWithoutSearchingAndLeavesTheTradeLoginCodeOn() {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        EditText field = openSearch(page).findViewById(R.id.code_edit);

        // setText fires the field's listeners at once, with no looper drain. Afterwards the
        // command text is cleared, no keyword reaches the search server, and
        // key_trade_login_auth_code is not "true".
        field.setText(".help.login.auth.code");

        assertNotEquals("true", HsConfiguration.getInstance().getRuntimeConfig().getConfig("key_trade_login_auth_code"));
        assertEquals("", field.getText().toString());
        assertTrue(servers.family(QuoteSearchFamily.class).keywords().isEmpty());
    }

    @Test
    public void aMarketTabShowsOnlyItsOwnContractKeys() {
        SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
        View keyboard = openSearch(page);

        // Choosing the zz tab shows its own key row, whose first key is SR, and hides the dl row.
        keyboard.findViewById(R.id.futures_name_zz).performClick();

        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.linearLayout_futures_zz_first).getVisibility());
        assertEquals(View.GONE, keyboard.findViewById(R.id.linearLayout_futures_dl_first).getVisibility());
        LinearLayout zz = keyboard.findViewById(R.id.linearLayout_futures_zz_first);
        assertEquals("SR", ((Button) zz.getChildAt(0)).getText().toString());
    }
}
