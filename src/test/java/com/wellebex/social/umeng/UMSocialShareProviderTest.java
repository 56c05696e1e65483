/*
 * Robolectric tests for sharing through JTSocialShareProxy. startSocial registers and initialises
 * the social services. share opens an activity and starts a share of a title, description and URL.
 * pick clicks a row on the board dialog. Every outcome reaches callBack, which appends "ok" or
 * "fail" with the channel (and, for a failure, the exception's simple name) to results, so each
 * test compares results as one string. Which rows appear depends on the wx_ key and secret set
 * before startSocial. Whether a picked row succeeds depends on whether the platform's package is
 * installed.
 */
package com.wellebex.social.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.social.JTSocialInitProxy;
import com.wellebex.social.JTSocialShareProxy;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;
import com.wellebex.business.utils.MobclickAgentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UMSocialShareProviderTest {

    private Application app;
    private ParamConfig params;
    private final List<String> results = new ArrayList<>();
    private final SocialShareService.ISocialShareCallBack callBack = new SocialShareService.ISocialShareCallBack() {
        @Override
        public void onSuccess(String shareChannel, String message) {
            results.add("ok " + shareChannel);
        }

        @Override
        public void onFail(String shareChannel, String message, Throwable throwable) {
            // The channel and the exception class name, separated by single spaces; an empty
            // channel leaves two spaces in a row.
            results.add("fail " + shareChannel + " " + throwable.getClass().getSimpleName());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        // Empties three static maps of the router's Warehouse through reflection, so each test
        // registers its providers afresh.
        for (String name : new String[]{"providerInstances", "routeMetas", "interfaceIndex"}) {
            Field field = Class.forName("com.wellebex.common.router.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        params = HsConfiguration.getInstance().getParamConfig();
        params.setValue("isneed_infomation_share", "true");
        // The qq_ keys are emptied so only the platform a test configures can be set up.
        params.setValue("qq_app_id", "");
        params.setValue("qq_app_key", "");
    }

    /** As the app starts: the social services are registered and set up. */
    private void startSocial() {
        MobclickAgentUtils.initSocialShare(app);
        JTSocialInitProxy.initSocial(app);
    }

    private Activity share() {
        // A fresh activity hosts each share, and the caller reads its started intents.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JTSocialShareProxy.startShare(activity, new JTSocialShareInfoBO().setTitle("螺纹钢日报")
                .setDesc("今日行情").setUrl("http://127.0.0.1:1/news/9"), callBack);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void pick(int row) {
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = board.getListView();
        // Clicks with a real row view from the adapter, so the list's item listener receives the
        // row; the looper is then drained so the share and its callback run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theBoardSharesToThePickedPlatform() {
        params.setValue("wx_app_key", "wx-key");
        params.setValue("wx_app_secret", "wx-secret");
        // Installing a package under this name gives the picked platform an app to send to.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        startSocial();
        assertTrue(JTSocialShareProxy.isShareSupported());

        Activity activity = share();
        ListView board = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // With the wx_ key and secret set, the board has two rows. Row 0 is the channel named in
        // the failure test; row 1 is the one picked here.
        assertEquals(2, board.getAdapter().getCount());
        assertEquals("微信朋友圈", board.getAdapter().getItem(1).toString());
        pick(1);

        // Success reaches the callback, and the send intent targets the installed package, with
        // the shared URL at the end of its text.
        assertEquals("[ok 微信朋友圈]", results.toString());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:1/news/9"));
    }

    @Test
    public void aPlatformWhoseAppIsMissingFails() {
        params.setValue("wx_app_key", "wx-key");
        params.setValue("wx_app_secret", "wx-secret");
        // Keys are set but no package is installed: the board still opens, and picking row 0 fails
        // with IllegalStateException and starts nothing.
        startSocial();
        Activity activity = share();
        pick(0);
        assertEquals("[fail 微信 IllegalStateException]", results.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoPlatformSetUpNothingOpensAndTheShareFails() {
        params.setValue("wx_app_key", "");
        params.setValue("wx_app_secret", "");
        startSocial();
        assertFalse(JTSocialShareProxy.isShareSupported());
        // Cleared so that a null latest dialog proves this share opened none.
        ShadowAlertDialog.reset();
        share();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No platform was chosen, so the channel in the failure is empty.
        assertEquals("[fail  IllegalArgumentException]", results.toString());
    }
}
