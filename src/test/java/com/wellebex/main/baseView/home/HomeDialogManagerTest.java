package com.wellebex.main.baseView.home;

import static com.wellebex.winner.AppLauncher.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.http.QuestionnaireFamily;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The agreement check on a launch after the consent was given: no dialog, and each check calls back. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogManagerTest {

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
        counter.setParameter(1, "cloud_channel", "yaqhhq");
        counter.setParameter(1, "is_need_individual_privacy", "true");
        new RuntimeConfig(app, new ParamConfig(app)).setConfig("is_confirm_individual_privacy", "true");
        QuestionnaireFamily papers = servers.family(QuestionnaireFamily.class);
        papers.addPaper("客户回访问卷");

        // the launch screen's check passes without a dialog
        AppLauncher.startLauncher(app);
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);
        // the home page's check then calls back with the questionnaire, as does its own direct check
        await("two questionnaire requests", () -> papers.requests.size() == 2);
        assertEquals("getActPapers", papers.requests.get(1).get("opCode"));
        await("questionnaire dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
