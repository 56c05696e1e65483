/*
 * Checks that a trade login on the configured cloud channel queues TradeAdequacy as job 1001, and
 * that running that work asks the suitability service about the account and its client and then
 * shows an expired prompt, an about-to-expire prompt or nothing. setUp sets the channel, a 30-day
 * window and both prompt texts, grants the permissions the login asks for, and gives UiManager a
 * container before any test logs in. The tests run the queued work directly with onHandleWork
 * instead of waiting for the scheduler, then poll for the prompt dialog. Each case differs only in
 * the customer record given to the suitability family.
 */
package com.wellebex.trade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.standin.http.AppropriatenessFamily;
import com.wellebex.trade.application.TradeApplication;
import com.wellebex.widget.R;
import com.wellebex.widget.dialog.HsAlertDialog;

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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Suitability expiry: on the channel that has it, a trade login queues TradeAdequacy (job 1001),
 * which asks the suitability service for the account's client and its assessment dates and warns
 * when they have passed or are near.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAdequacyTest {

    private static final String EXPIRED = "您的适当性评估已过期，请及时重新评估";
    private static final String EXPIRING = "您的适当性评估即将到期";

    private Application app;
    private TradeStandIns standIns;
    private AppropriatenessFamily suitability;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = new TradeStandIns(app);
        standIns.counter.addAccount("80001", "111111", 1_000_000);
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // A single counter entry, so the login screen has only one to offer.
        params.setValue("trade_servers_list", "111:1:1:恒生UF:2");
        params.setValue("cloud_channel", "tzyjzhongyuanqh");
        // The window in days: an end date within 30 days of today counts as about to expire.
        params.setValue("appropriateness_date_time", "30");
        // Both prompt texts are configured here and then compared with the text the dialog shows.
        params.setValue("appropriateness_expired_prompt", EXPIRED);
        params.setValue("appropriateness_prompt_about_expiration", EXPIRING);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TradeApplication.init(app);
        // The main page from TradeLoginActivityTest serves as the context of UiManager's
        // container.
        UiManager.getInstance().setContainer(new FrameLayout(TradeLoginActivityTest.openMainPage(app)));
        suitability = standIns.servers.family(AppropriatenessFamily.class);
        // JobIntentService keeps the job scheduler of the first application it saw: forget it
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void tearDown() {
        if (UiManager.getInstance().getCurrentView() != null) {
            UiManager.getInstance().getCurrentView().logPageDestroy();
        }
        standIns.stop();
    }

    /** Logs in on the screen, then runs the work the login queued. */
    private void loginAndRunTheQueuedWork() throws Exception {
        TradeLoginActivityTest.login(TradeLoginActivityTest.open(app), "80001", "111111");
        TradeStandIns.await(() -> ShadowToast.showedToast("交易登录成功"));
        // The job must be pending under id 1001 and name TradeAdequacy as its service, which shows
        // the login queued it.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1001);
        assertNotNull(job);
        assertEquals(TradeAdequacy.class.getName(), job.getService().getClassName());
        // Runs the queued work in the test itself rather than through the scheduler.
        Robolectric.setupService(TradeAdequacy.class).onHandleWork(new Intent());
    }

    private static String shownPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is of another type or is closed, so awaits keep polling
        // until the prompt is actually up.
        if (!(dialog instanceof HsAlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.dialog_trade_alert_message)).getText().toString();
    }

    private static String daysFromToday(int days) {
        // days is widened to long by the multiplication, so 200 days gives 17,280,000,000 ms
        // without overflowing int; the result is a local date such as yyyyMMdd.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    @Test
    public void anAssessmentWhoseDateHasPassedIsWarnedOfAfterLogin() throws Exception {
        // The earlier date 20200101 has passed while the later one is 200 days ahead; the expected
        // outcome is the expired prompt.
        suitability.putCustomer("80001", "C80001", 3, 0, "20200101", daysFromToday(200));
        loginAndRunTheQueuedWork();
        TradeStandIns.await(() -> shownPrompt() != null);

        assertEquals(EXPIRED, shownPrompt());
        // Two requests are made in order: the first by business account, the second by the client
        // id C80001 returned for it.
        assertEquals("80001", suitability.received.get(0).getString("busin_account"));
        assertEquals("C80001", suitability.received.get(1).getString("client_id"));
    }

    @Test
    public void aProfessionalsAssessmentEndingWithinTheConfiguredDaysIsAboutToExpire() throws Exception {
        // Differs from the expired case in its fourth argument (1 rather than 0) and a later date
        // only 10 days ahead, inside the 30-day window.
        suitability.putCustomer("80001", "C80001", 3, 1, "20200101", daysFromToday(10));
        loginAndRunTheQueuedWork();
        TradeStandIns.await(() -> shownPrompt() != null);

        assertEquals(EXPIRING, shownPrompt());
    }

    @Test
    public void noAssessmentOnRecordGivesNoWarning() throws Exception {
        // -1 where the other cases pass 3; both requests are still sent but no prompt is expected.
        suitability.putCustomer("80001", "C80001", -1, 0, "20200101", "20200101");
        loginAndRunTheQueuedWork();
        // Waits for both requests, then sleeps and drains the main looper so any prompt posted
        // after the replies would already be showing when the null check runs.
        TradeStandIns.await(() -> suitability.received.size() == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertNull(shownPrompt());
    }
}
