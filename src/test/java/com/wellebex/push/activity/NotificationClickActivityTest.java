/*
 * Checks that tapping a push notification makes its page finish, and that the message reaches the
 * registered push listener as an opened message only when is_use_light_message_center is true.
 * Each test sets that parameter, builds the tap activity from an intent it writes itself, and then
 * reads the listener's recorded opened bundles. The vendor tap carries its whole message as a JSON
 * string under JMessageExtra. The GT tap carries its fields as separate string extras.
 */
package com.wellebex.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.push.RecordingPushListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickActivityTest {

    private Application app;
    private RecordingPushListener listener;

    @Before
    public void setUp() throws Exception {
        // The content provider is set up under the package-name authority before
        // CommonApplication.init runs. The listener registered last is the one every test reads.
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        listener = RecordingPushListener.registerListener();
    }

    /**
     * The message nests n_extras as a JSON object inside the string. The message_link assertions
     * therefore check that the activity unpacks the nested object into the listener's extra field.
     */
    private Intent vendorTap() throws Exception {
        JSONObject extras = new JSONObject().put("title", "公告").put("message_link", "http://127.0.0.1:1/notice/1");
        String message = new JSONObject().put("msg_id", "88").put("rom_type", 1).put("n_title", "公告")
                .put("n_extras", extras).toString();
        return new Intent(app, NotificationClickActivity.class).putExtra("JMessageExtra", message);
    }

    @Test
    public void aVendorChannelTapOpensTheMessageInTheLightMessageCentre() throws Exception {
        HsConfiguration.getInstance().getParamConfig().setValue("is_use_light_message_center", "true");
        // setup() drives create, start and resume, so the tap has been handled by the time get()
        // returns.
        NotificationClickActivity page = Robolectric.buildActivity(NotificationClickActivity.class, vendorTap()).setup().get();

        assertTrue(page.isFinishing());
        assertEquals(1, listener.opened.size());
        // notificationTitle comes from n_title. extra is itself a JSON string and must be parsed a
        // second time.
        assertEquals("公告", listener.opened.get(0).getString("notificationTitle"));
        JSONObject extra = new JSONObject(listener.opened.get(0).getString("extra"));
        assertEquals("http://127.0.0.1:1/notice/1", extra.getString("message_link"));
    }

    @Test
    public void withoutTheLightMessageCentreTheTapOnlyClosesThePage() throws Exception {
        HsConfiguration.getInstance().getParamConfig().setValue("is_use_light_message_center", "false");
        NotificationClickActivity page = Robolectric.buildActivity(NotificationClickActivity.class, vendorTap()).setup().get();
        assertTrue(page.isFinishing());
        // With the parameter false, nothing is forwarded to the listener, yet the page still
        // finishes.
        assertTrue(listener.opened.isEmpty());
    }

    @Test
    public void aGetuiClickCarriesTheMessageFieldsUnderTheExtraKey() throws Exception {
        HsConfiguration.getInstance().getParamConfig().setValue("is_use_light_message_center", "true");
        // There is no JSON payload here: title, alert, content and link arrive as four plain
        // string extras.
        Intent tap = new Intent(app, GTNotificationClickActivity.class).putExtra("messageTitle", "预警")
                .putExtra("messageAlert", "触及3500").putExtra("messageContent", "正文").putExtra("messageLink", "http://127.0.0.1:1/w");
        Robolectric.buildActivity(GTNotificationClickActivity.class, tap).setup();

        // messageTitle shows up twice, as notificationTitle and as title inside extra. messageLink
        // is filed under message_link, the same key the vendor path fills.
        assertEquals("预警", listener.opened.get(0).getString("notificationTitle"));
        JSONObject extra = new JSONObject(listener.opened.get(0).getString("extra"));
        assertEquals("预警", extra.getString("title"));
        assertEquals("正文", extra.getString("messageContent"));
        assertEquals("http://127.0.0.1:1/w", extra.getString("message_link"));
    }
}
