package com.wellebex.business.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/** The user centre's login at the start (a stored auto-login) gives the push SDK its alias and tags. */
@RunWith(RobolectricTestRunner.class)
public class UnPushMsgUtilsTest {
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        // an earlier session logged in as the user centre's user and kept its login
        ParamConfig params = new ParamConfig(app);
        params.initConfig();
        params.setValue("home_message_center_show", "Y");
        RuntimeConfig runtime = new RuntimeConfig(app, params);
        runtime.setConfig("user_auto_login", "true");
        runtime.setConfig("user_telephone", "13800010001");
        runtime.setConfig("user_password", "11111111");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aliasAndTagsAreSetAfterTheUserLogsIn() throws Exception {
        AppLauncher.startLauncher(app);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);

        // what the push SDK stand-in keeps
        SharedPreferences push = app.getSharedPreferences("jpush_standin", 0);
        for (int i = 0; i < 1500 && push.getString("alias", null) == null; i++) {
            AppLauncher.step();
        }
        assertEquals("U10001", push.getString("alias", null));
        // the message sub-types the user is pushed
        assertEquals(Set.of("1", "11", "12", "2", "21"), push.getStringSet("tags", null));
    }
}
