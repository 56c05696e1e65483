/*
 * Runs two Robolectric checks of the consent agreement on the main screen. The first records
 * consent in the runtime config before launch, gives the questionnaire server one paper, and runs
 * the launcher until HsMainActivity; it then waits for two questionnaire requests and a showing
 * dialog. The second requires consent but marks it unconfirmed, builds and destroys one main
 * screen, then opens a second one and checks that it shows a new agreement dialog with the same
 * text. Tapping that dialog's positive button writes the consent flag as true.
 */
package com.wellebex.main.baseView.home;

import static com.wellebex.winner.AppLauncher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.http.QuestionnaireFamily;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The agreement check on a launch after the consent was given: no dialog, and each check calls back.
 * Without the consent, a screen that follows a destroyed one shows the agreement again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogManagerTest {

    /**
     * Set by each test from its own startup helper and stopped by tearDown after the test.
     */
    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aLaunchWithTheConsentRecordedRunsTheHomePagesCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        Counter counter = servers.counter.getCounter();
        // Both counter parameters are set before launch, so the launch reads them when it starts.
        counter.setParameter(1, "cloud_channel", "yaqhhq");
        counter.setParameter(1, "is_need_individual_privacy", "true");
        // Recording consent before launch is what lets the launch screen's check pass without a
        // dialog.
        new RuntimeConfig(app, new ParamConfig(app)).setConfig("is_confirm_individual_privacy", "true");
        QuestionnaireFamily papers = servers.family(QuestionnaireFamily.class);
        // Gives the questionnaire check one paper, so it has something to call back with.
        papers.addPaper("客户回访问卷");

        // the launch screen's check passes without a dialog
        AppLauncher.startLauncher(app);
        // 60_000 is the limit passed to runUntil for HsMainActivity to appear.
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // the home page's check then calls back with the questionnaire, as does its own direct check
        await("two questionnaire requests", () -> papers.requests.size() == 2);
        // Index 1 is the second recorded request; only its opCode is checked.
        assertEquals("getActPapers", papers.requests.get(1).get("opCode"));
        // The null check comes first because no dialog may have been created yet while polling.
        await("questionnaire dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAgreementShowsAgainOnTheScreenThatFollowsADestroyedOne() throws Exception {
        servers = HomeTestSupport.start();
        // The parameter requires consent while the runtime flag says it is not given, so the main
        // screen has to ask.
        HsConfiguration.getInstance().getParamConfig().setValue("is_need_individual_privacy", "true");
        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_confirm_individual_privacy", "false");
        ActivityController<HsMainActivity> first = Robolectric.buildActivity(HsMainActivity.class).setup();
        Dialog agreement = AppLauncher.latestDialog();
        // The first screen is fully torn down before the second one is built.
        first.pause().stop().destroy();

        HomeTestSupport.main();
        Dialog again = AppLauncher.latestDialog();
        // A different dialog object with the same text shows that the second screen built its own
        // agreement rather than keeping the old one.
        assertNotSame(agreement, again);
        assertEquals(AppLauncher.dialogText(agreement), AppLauncher.dialogText(again));
        // Passing true taps the positive button, which is expected to store the consent flag.
        AppLauncher.tapDialog(again, true);
        assertTrue(HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_confirm_individual_privacy"));
    }
}
