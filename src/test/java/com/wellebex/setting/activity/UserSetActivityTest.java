/*
 * Robolectric tests for the user settings screen UserSetActivity. Each test prepares
 * configuration, opens the activity, taps preference rows through tap, and then checks one of four
 * things: the started intent, the stored runtime config, the dialog text or the latest toast.
 * setUp registers the content provider, empties the database and initialises the application,
 * hybrid framework and page configs before any test runs. tearDown closes the trade network and
 * stops whichever servers a test started. Network-bound steps are polled with await, which drains
 * the main looper between checks so replies posted to it get delivered. The update tests first
 * load a counter's parameters into ParamConfig through updateParametersFrom, and only then open
 * the page.
 */
package com.wellebex.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.service.AppUpgradeService;
import com.wellebex.business.webview.OriginalHtmlActivity;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.CodeFileConfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.SiteOffer;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.setting.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.counter.CounterServer;
import com.wellebex.standin.http.CloudFamily;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.UpdateFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {

    private Application app;
    private HsConfiguration configuration;
    /**
     * Fetched again in updateParametersFrom after configuration.init, so later reads and writes go
     * to the config object init leaves in place.
     */
    private RuntimeConfig runtime;
    /**
     * Set only by the code table test and null otherwise, which is why tearDown checks it before
     * stopping.
     */
    private StandInServers servers;
    /**
     * Set by updateParametersFrom; null in tests that never call it.
     */
    private CounterServer counterServer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes the provider reachable through the content resolver under this authority before
        // DBUtils and the application initialise.
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        DBUtils.getInstance(app).init();
        // clearAll leaves each test with an empty store, so values such as user_password saved by
        // an earlier test do not carry over.
        DBUtils.getInstance(app).clearAll();
        // Drops any code message map the singleton kept from an earlier test.
        HsConfiguration.getInstance().setCodeMessageMap(null);
        CommonApplication.init(app);
        HybridCore.initHybridFramework(app);
        // Runs the work that initialisation posted to the main looper before the configuration is
        // read below.
        ShadowLooper.idleMainLooper();
        configuration = HsConfiguration.getInstance();
        runtime = configuration.getRuntimeConfig();
        PageConfig.getInstance(app).loadConfig(R.raw.main_page_config);
        PageConfig.getInstance(app).loadConfig(R.raw.biz_page_config);
    }

    @After
    public void tearDown() {
        // The trade connection and the singleton server list would otherwise carry into the next
        // test, so both are reset here.
        MacsNetManager.closeTradeNetwork();
        DtkConfig.getInstance().getServerList().clear();
        if (servers != null) {
            servers.stop();
        }
        if (counterServer != null) {
            counterServer.stop();
        }
    }

    /**
     * setup drives the activity through create, start and resume, and returns the live instance.
     */
    private UserSetActivity open() {
        return Robolectric.buildActivity(UserSetActivity.class).setup().get();
    }

    /** A tap on the entry's row, as the preference list delivers it. */
    public static void tap(UserSetActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        Preference preference = activity.findPreference(key);
        assertNotNull(key, preference);
        // Locates the row by identity in the root adapter, because onItemClick takes a list
        // position. The ListView's header count is added so the position matches the list's own
        // numbering, and the adapter index is passed as the id.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                screen.onItemClick(activity.getListView(), null, i + activity.getListView().getHeaderViewsCount(), i);
                // Lets work posted by the click finish before the caller checks results.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A preference that exists but is not shown in the adapter fails here instead of the tap
        // doing nothing.
        throw new AssertionError("not listed: " + key);
    }

    /**
     * Checks the condition every 20 ms for up to 10 seconds, draining the main looper before each
     * sleep so results posted from worker threads arrive. On timeout the error carries the latest
     * toast text, which shows what the screen reported instead.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast " + ShadowToast.getTextOfLatestToast());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns true only when no live thread has a frame in CodeFileConfig or in any class whose
     * name starts with it, such as its nested or anonymous classes.
     */
    private static boolean noCodeTableRead() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(CodeFileConfig.class.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when no dialog has been shown or the latest one is closed. Otherwise it assumes
     * the dialog has the trade_dialog_content TextView.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.trade_dialog_content)).getText().toString();
    }

    /**
     * Clicks confirm on the latest dialog, then drains the looper so the confirm action runs. A
     * test that reaches here with no dialog ever shown gets a NullPointerException.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.trade_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachEntryOpensItsPage() {
        // The privacy row needs a non-empty URL (see the next test). Only the started intent is
        // inspected; Robolectric records it without launching the page, so the address is never
        // loaded.
        configuration.getParamConfig().setValue("individual_privacy_url", "http://127.0.0.1:1/privacy.html");
        UserSetActivity activity = open();
        // Each pair is a preference key and the activity_id its intent must carry; pages[i] is the
        // activity expected for entries[i].
        String[][] entries = {{"pref_site_select", "1-1"}, {"pref_trade_lock_time_key", "1-20-2"}, {"about", "1-20-4"}};
        Class<?>[] pages = {SiteSelectActivity.class, TradingLockActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(activity, entries[i][0]);
            // getNextStartedActivity removes the intent it returns, so each tap is checked against
            // its own launch.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            assertEquals(entries[i][1], next.getStringExtra("activity_id"));
        }

        tap(activity, "user_log_upload");
        assertEquals(UserLogUploadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(activity, "privacy_policy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(OriginalHtmlActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("1-90-2", privacy.getStringExtra("activity_id"));
        assertEquals("http://127.0.0.1:1/privacy.html", privacy.getStringExtra("key_url"));
        assertEquals("隐私政策", privacy.getStringExtra("activity_title_key"));
    }

    @Test
    public void entriesWithoutTheirSettingAreLeftOut() {
        // An empty privacy URL and isshow_feedback=false each remove their row. The about row has
        // no such setting and stays.
        configuration.getParamConfig().setValue("individual_privacy_url", "");
        configuration.getParamConfig().setValue("isshow_feedback", "false");
        UserSetActivity activity = open();
        assertNull(activity.findPreference("privacy_policy"));
        assertNull(activity.findPreference("feedback"));
        assertNotNull(activity.findPreference("about"));
    }

    @Test
    public void tradeTogglesAreSavedInvertedWhereTheBoxShowsTheOpposite() {
        // The confirm box shows the inverse of trade_confirm: a stored "true" appears unchecked,
        // and the tap that checks it stores "false".
        runtime.setConfig("trade_confirm", "true");
        runtime.setConfig("trade_style", "false");
        UserSetActivity activity = open();
        CheckBoxPreference confirm = (CheckBoxPreference) activity.findPreference("trade_confirm");
        assertFalse(confirm.isChecked());

        tap(activity, "trade_confirm");
        assertTrue(confirm.isChecked());
        assertEquals("false", runtime.getConfig("trade_confirm"));
        tap(activity, "trade_confirm");
        assertEquals("true", runtime.getConfig("trade_confirm"));

        // the style box shows its setting as it is
        tap(activity, "trade_style_set");
        assertTrue(((CheckBoxPreference) activity.findPreference("trade_style_set")).isChecked());
        assertEquals("true", runtime.getConfig("trade_style"));
    }

    @Test
    public void resettingTheSystemDataWipesTheStoredUserData() {
        runtime.setConfig("user_telephone", "13800000000");
        runtime.setConfig("trade_confirm", "false");
        // A database value is seeded as well as runtime config, so the reset is shown to clear
        // both.
        DBUtils.getInstance(app).saveValue("user_password", "secret", "");
        UserSetActivity activity = open();

        tap(activity, "pref_reset_data_key");
        assertTrue(dialogText().startsWith("重置系统数据会清除已经保存的数据"));
        confirmDialog();

        // Awaited because the success dialog appears only after the reset has run.
        await(() -> "重置成功，需要重启系统！".equals(dialogText()));
        assertNull(runtime.getConfig("user_telephone"));
        assertNull(DBUtils.getInstance(app).getValue("user_password"));
        // After the reset, trade_confirm is back to "true" and the privacy consent flag reads
        // "false" rather than being removed.
        assertEquals("true", runtime.getConfig("trade_confirm"));
        assertEquals("false", runtime.getConfig("is_confirm_individual_privacy"));
        // The success dialog hides its cancel button and leaves only confirm.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.trade_dialog_cancel).isShown());
    }

    @Test
    public void resettingTheTrafficCounterStartsItAgainFromZero() {
        runtime.setConfig("flow_history", "123456");
        // The reset time goes from empty to non-empty, which proves the reset stamped it.
        runtime.setConfig("flow_reset_time", "");
        UserSetActivity activity = open();

        tap(activity, "pref_reset_flux_key");
        assertEquals("确定重置流量统计？", dialogText());
        confirmDialog();

        // Checked with no await, so the counter must already be reset when the confirm click
        // returns.
        assertEquals("0", runtime.getConfig("flow_history"));
        assertFalse(runtime.getConfig("flow_reset_time").isEmpty());
        assertEquals("流量重置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCodeTableIsDownloadedAgainOnRequest() throws Exception {
        // Kept in the field so tearDown stops the servers even when an assertion fails.
        servers = StandInServers.start(app);
        UserSetActivity activity = open();
        // the code table read begun at start-up has ended (the config keeps one pending callback)
        await(UserSetActivityTest::noCodeTableRead);
        // Baseline taken after the start-up read, so the assertion below counts only the download
        // triggered by the tap.
        int downloads = servers.family(CloudFamily.class).downloads(CloudFamily.CODE_TABLE);

        tap(activity, "pref_code_file_download_key");
        await(() -> ShadowToast.showedToast("已重新更新码表"));
        assertEquals(downloads + 1, servers.family(CloudFamily.class).downloads(CloudFamily.CODE_TABLE));

        // Points the cloud server at a local port the test expects to refuse the request, so the
        // second download fails and the failure toast appears.
        configuration.getParamConfig().setValue(ParamConfig.cloudServerUrl, "http://127.0.0.1:1/cloud");
        tap(activity, "pref_code_file_download_key");
        await(() -> ShadowToast.showedToast("更新码表失败，请重新尝试"));
    }

    /** The counter hands out c_update_sug_ver with its parameter update, as at start-up. */
    private void updateParametersFrom(Counter counter) throws Exception {
        // The counter's address is saved as siteCm before configuration.init so init picks it up.
        counterServer = CounterServer.start(counter, 0);
        DBUtils.getInstance(app).saveValue(ParamConfig.siteCm, counterServer.getAddress(), "");
        configuration.init(app);
        ShadowLooper.idleMainLooper();
        SiteOffer.getInstance().reset();
        runtime = configuration.getRuntimeConfig();
        runtime.setConfig("site_current", counterServer.getAddress());
        // The trade connection must be up before requestParams sends the parameter request.
        assertTrue(MacsNetManager.connectTradeServers(counterServer.getAddress(), 0));
        final List<INetworkEvent> updates = new ArrayList<>();
        // Only a successful reply with function id 300 is handed to ParamConfig, but every reply
        // is recorded. The await below therefore ends on the first reply, whether or not it
        // succeeded.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                if (event.getReturnCode() == 0 && event.getFunctionId() == 300) {
                    configuration.getParamConfig().handleNetworkEvent(event);
                }
                updates.add(event);
            }
        };
        configuration.getParamConfig().requestParams(handler);
        await(() -> updates.size() == 1);
    }

    @Test
    public void aNewerVersionOffersTheUpdateFromTheDownloadServer() throws Exception {
        HttpStandIn http = HttpStandIn.start(0);
        UpdateFamily downloads = new UpdateFamily();
        http.add(downloads);
        // url is the full address of a four-byte published file, and the counter hands it out as
        // cUpdateUrl.
        String url = http.getBaseUrl() + downloads.publish("winner-6.4.0.0.apk", new byte[]{'P', 'K', 3, 4});
        try {
            Counter counter = new Counter();
            counter.setParameter(1, ParamConfig.cUpdateSugVer, "6.4.0.0");
            counter.setParameter(1, ParamConfig.cUpdateUrl, url);
            updateParametersFrom(counter);
            UserSetActivity activity = open();

            tap(activity, "pref_update_key");
            assertEquals("有版本更新", dialogText());
            confirmDialog();

            // Robolectric only records the started service. It is therefore built and started by
            // hand to check that it fetches the published file exactly once.
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
            assertEquals(url, service.getStringExtra("mDownloadUrl"));
            Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1);
            await(() -> downloads.downloads() == 1);
        } finally {
            http.stop();
        }
    }

    @Test
    public void theSameVersionIsReportedAsTheNewest() throws Exception {
        Counter counter = new Counter();
        counter.setParameter(1, ParamConfig.cUpdateSugVer, "6.3.6.1");
        updateParametersFrom(counter);
        UserSetActivity activity = open();
        // Clears dialogs left from opening the page, so dialogText reflects only what the tap
        // shows.
        ShadowDialog.reset();

        tap(activity, "pref_update_key");
        assertNull(dialogText());
        assertEquals("已是最新版本.", ShadowToast.getTextOfLatestToast());
    }
}
