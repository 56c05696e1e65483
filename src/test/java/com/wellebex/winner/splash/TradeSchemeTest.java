/*
 * Stores the trade scheme name in ParamConfig and installs a caller package with its own signature
 * in Robolectric's package manager. It then launches SplashActivity with a VIEW intent on that
 * scheme, whose verify code is an MD5 over a fixed string and the current hour. After the
 * agreement is accepted and the main screen opens, it checks that the scheme setting is still
 * stored, the start module is not trade, and both the current view and the bottom tab are page
 * 1-4.
 */
package com.wellebex.winner.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.main.manager.BottomManager;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A trade deep link from an app whose signing certificate is not the expected one is refused,
 * even with the verify code of the current hour: the app starts on the home tab, not on trade.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSchemeTest {
    private static final String SCHEME = "wbxtrade";
    private static final String CALLER = "com.example.caller";
    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        // the scheme comes with the parameters (stored by an earlier update)
        ParamConfig params = new ParamConfig(app);
        // initConfig runs before setValue so the value is written into a loaded config.
        params.initConfig();
        params.setValue("trade_schema_name", SCHEME);
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        // The caller named in From is registered with this signature, so a certificate lookup for
        // it finds something other than the expected one.
        caller.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(app.getPackageManager()).installPackage(caller);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aLinkSignedByAnotherCertificateDoesNotOpenTrade() throws Exception {
        // Year, month, day and hour in the default time zone, so the code is the one for the
        // current hour.
        String hour = new SimpleDateFormat("yyyy年MM月dd日HH").format(new Date());
        // getBytes uses the platform default charset, which matters for the Chinese characters in
        // the hour string.
        String code = Tool.md5(("YOUR_TRADE_SIGNATURE_MD5" + hour).getBytes());
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(SCHEME + "://trade?From=" + CALLER + "&VerifyCode=" + code + "&tradeAccount=80001"))
                .setClassName(app, SplashActivity.class.getName());
        // start is used instead of startLauncher because this launch must carry the link intent.
        AppLauncher.start(link);
        AppLauncher.tapDialog(AppLauncher.latestDialog(), true);
        AppLauncher.runUntil(app, HsMainActivity.class, 60_000);

        assertEquals(SCHEME, HsConfiguration.getInstance().getParamConfig().getConfig("trade_schema_name"));
        // The start module is not trade, so the link did not change where the app opens.
        assertNotEquals("trade", HsConfiguration.getInstance().getRequirementConfig().getStartModule());
        // Both the current view and the bottom tab are 1-4, so the app opened on the home tab.
        assertEquals("1-4", UiManager.getInstance().getCurrentView().getPageName());
        assertEquals("1-4", BottomManager.getInstance().currentTab.getTag());
    }
}
