/*
 * Exercises the GT push receive service under Robolectric. Set-up routes the push proxy to
 * GTPushProvider, starts the proxy and creates the service. Each test then hands the service a
 * client id or a transmitted message and checks what reaches the recording listener. A transmitted
 * message goes straight to the listener's received list when the activity stack holds a page. With
 * an empty stack it becomes a system notification whose tap opens GTMsgTranslucentActivity, which
 * reports the message as opened. The activity stack is shared singleton state, so tear-down
 * empties it after each test.
 */
package com.wellebex.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.message.GTTransmitMessage;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.RecordingPushListener;
import com.wellebex.push.activity.GTMsgTranslucentActivity;
import com.wellebex.push.impl.GTPushProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GTPushMsgServiceTest {

    private Application app;
    private RecordingPushListener listener;
    private GTPushMsgService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        listener = RecordingPushListener.registerListener();
        // as the app does when its manifest names a Getui app id
        JTRouter.registerProviderClass("/push/getui", GTPushProvider.class);
        // initPushService has to find the provider registered on the line above. If it returns
        // false, set-up fails here rather than in a test.
        assertTrue(HsPushProxy.initPushService(app, false));
        service = Robolectric.buildService(GTPushMsgService.class).create().get();
    }

    @After
    public void tearDown() {
        // HsActivityManager is reached through getInstance, so a page added by one test would
        // otherwise make the next test see an open page.
        HsActivityManager.getInstance().getActivityStack().clear();
    }

    /**
     * The payload is a JSON object with four fields, encoded as UTF-8 bytes into the last
     * argument. The first four constructor arguments are fixed strings that the tests never read
     * back.
     */
    private static GTTransmitMessage transmitted() throws Exception {
        String payload = new JSONObject().put("messageTitle", "预警").put("messageAlert", "螺纹钢触及3500")
                .put("messageContent", "rb2501 最新价 3500").put("messageLink", "http://127.0.0.1:1/warn/3").toString();
        return new GTTransmitMessage("app", "task", "msg-3", "com.wellebex.stockwinner.yhqh", payload.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theClientIdIsTheRegistrationIdAndPushTurnsOffAndOn() {
        // The registration id is the client id the GT provider reports, kept under the key
        // gt_client_id. Passing it to onReceiveClientId makes the listener record it as its first
        // registration id.
        String cid = HsPushProxy.getRegistrationID(app);
        assertFalse(cid.isEmpty());
        assertEquals("gt_client_id", HsPushProxy.getKeyForRegistrationID());
        service.onReceiveClientId(app, cid);
        assertEquals(cid, listener.registrationIds.get(0));

        // stopPush and resumePush toggle the state that isPushStopped reads back.
        HsPushProxy.stopPush(app);
        assertTrue(HsPushProxy.isPushStopped(app));
        HsPushProxy.resumePush(app);
        assertFalse(HsPushProxy.isPushStopped(app));
    }

    @Test
    public void aTransmittedMessageGoesToTheListenerWhileAPageIsOpen() throws Exception {
        // Any activity on the manager's stack counts as an open page, so a bare Activity is
        // enough.
        HsActivityManager.getInstance().addActivity(Robolectric.buildActivity(Activity.class).setup().get());
        service.onReceiveMessageData(app, transmitted());

        // alert comes from messageAlert and notificationTitle from messageTitle. The link appears
        // twice in extra, under message_link and under link.
        Bundle message = listener.received.get(0);
        assertEquals("螺纹钢触及3500", message.getString("alert"));
        assertEquals("预警", message.getString("notificationTitle"));
        org.json.JSONObject extra = new org.json.JSONObject(message.getString("extra"));
        assertEquals("http://127.0.0.1:1/warn/3", extra.getString("message_link"));
        assertEquals("http://127.0.0.1:1/warn/3", extra.getString("link"));
        assertEquals("rb2501 最新价 3500", extra.getString("messageContent"));
    }

    @Test
    public void withNoPageOpenItIsNotifiedAndItsTapOpensTheMessage() throws Exception {
        // With no page on the stack, nothing is received directly; the message is posted as
        // notification id 1 instead.
        service.onReceiveMessageData(app, transmitted());
        assertTrue(listener.received.isEmpty());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so the
        // tap can be replayed by building the activity from it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GTMsgTranslucentActivity.class.getName(), tap.getComponent().getClassName());

        GTMsgTranslucentActivity page = Robolectric.buildActivity(GTMsgTranslucentActivity.class, tap).setup().get();
        // The translucent page relays the message and finishes at once. The listener records it as
        // opened with the same alert and title.
        assertTrue(page.isFinishing());
        assertEquals("螺纹钢触及3500", listener.opened.get(0).getString("alert"));
        assertEquals("预警", listener.opened.get(0).getString("notificationTitle"));
    }
}
