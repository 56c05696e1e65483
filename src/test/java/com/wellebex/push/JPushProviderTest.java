/*
 * Exercises HsPushProxy with JPushProvider registered under /push/jpush and a
 * RecordingPushListener registered under /push/listener. Covered are the registration id, alias
 * and tags, stopping and resuming push, and notifications delivered by broadcast. setUp installs
 * MyContentProvider under the package's authority and calls CommonApplication.init before push
 * starts. It then idles the main looper so work posted during init has run before a test begins.
 * Broadcasts use the app's package and the JPush action names and extra keys. The listener must
 * see received and opened notifications as bundles with its own key names.
 */
package com.wellebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.push.impl.JPushProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JPushProviderTest {

    private Application app;
    private RecordingPushListener listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The authority is the package name plus ".mycontentprovider", set up before init and push
        // start.
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        listener = RecordingPushListener.registerListener();
        // as the app does when its manifest names a JPush app key
        JTRouter.registerProviderClass("/push/jpush", JPushProvider.class);
        // initPushService must report success here, or no test below has a push provider to talk
        // to.
        assertTrue(HsPushProxy.initPushService(app, false));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRegistrationIdReachesTheListenerThroughTheReceiver() {
        String id = HsPushProxy.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals("cn.jpush.android.REGISTRATION_ID", HsPushProxy.getKeyForRegistrationID());
        // The listener must get exactly one id, the same one getRegistrationID returns.
        assertEquals(Collections.singletonList(id), listener.registrationIds);
    }

    @Test
    public void aliasAndTagsAreReportedBackAndPushTurnsOffAndOn() {
        final List<Object[]> results = new ArrayList<>();
        HsPushProxy.setAliasAndTags(app, "10001", Collections.singleton("vip"), new HsTagAliasCallback() {
            @Override
            public void onTagAliasResult(int code, String alias, Set<String> tags) {
                results.add(new Object[]{code, alias, tags});
            }
        });
        // The alias and tag result is only seen after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // Code 0 comes back, with the alias and tags echoed unchanged.
        assertEquals(0, results.get(0)[0]);
        assertEquals("10001", results.get(0)[1]);
        assertEquals(Collections.singleton("vip"), results.get(0)[2]);

        assertFalse(HsPushProxy.isPushStopped(app));
        HsPushProxy.stopPush(app);
        assertTrue(HsPushProxy.isPushStopped(app));
        HsPushProxy.resumePush(app);
        assertFalse(HsPushProxy.isPushStopped(app));
    }

    @Test
    public void notificationsReceivedAndOpenedReachTheListenerInOneForm() throws Exception {
        // The extra is a JSON string that must reach the listener as the same text.
        String extra = new JSONObject().put("title", "交割提醒").put("link", "http://127.0.0.1:1/notice/7").toString();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.ALERT", "合约即将交割").putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "交割提醒")
                .putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "交割提醒").putExtra("cn.jpush.android.EXTRA", extra));
        // a custom message is only logged
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "x"));
        ShadowLooper.idleMainLooper();

        // Only one received bundle is expected; the custom MESSAGE_RECEIVED broadcast adds none.
        // ALERT, NOTIFICATION_CONTENT_TITLE, EXTRA and NOTIFICATION_ID arrive as alert,
        // notificationTitle, extra and notificationId.
        assertEquals(1, listener.received.size());
        Bundle received = listener.received.get(0);
        assertEquals("合约即将交割", received.getString("alert"));
        assertEquals("交割提醒", received.getString("notificationTitle"));
        assertEquals(extra, received.getString("extra"));
        assertEquals(7, received.getInt("notificationId"));

        // The opened bundle carries the same title and extra keys as the received one.
        assertEquals(1, listener.opened.size());
        assertEquals("交割提醒", listener.opened.get(0).getString("notificationTitle"));
        assertEquals(extra, listener.opened.get(0).getString("extra"));
    }
}
