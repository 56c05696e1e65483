/*
 * Robolectric tests of the control-centre popups, fetched from an HttpStandIn server that carries
 * every family from Families.all(). setUp resets the database, points the operation-centre address
 * at that server and switches it on, loads the biz page table and clears the stored popups.
 * fetched() builds a packet for one activity type and polls until it holds an entry; each test
 * then shows that entry, as a notice on a Host page or as a PopupActivity, and checks its text,
 * web content or image, what closing or clicking it does, and what the server recorded.
 */
package com.wellebex.business.center.dialog.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutPacket;
import com.wellebex.business.center.dialog.view.PopupActivity;
import com.wellebex.business.center.dialog.view.PopupAffiche;
import com.wellebex.business.constant.ServerAddr;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.standin.http.Families;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.OperationCenterFamily;
import com.wellebex.standin.http.PopupFamily;
import com.wellebex.standin.http.RichTextFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Control-centre popups: what the operation-centre stand-in sends is shown, and closing marks it handled. */
@RunWith(RobolectricTestRunner.class)
public class CenterControlPopupAboutHelperTest {

    /**
     * Minimal activity that runs AbstractBaseActivity's lifecycle with both hooks empty, giving
     * showNoticePopup a page to show a dialog on.
     */
    public static class Host extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
        }

        @Override
        protected void onSetContentView(Context context, ViewGroup parent) {
        }
    }

    private Application app;
    private HttpStandIn http;
    private PopupFamily popups;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        db.clearAll();
        http = HttpStandIn.start(0);
        Families.all().forEach(http::add);
        popups = http.family(PopupFamily.class);
        HsConfiguration.getInstance().init(app);
        JTRouter.init(app);
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // The address is the server's base URL plus the family prefix, and it is set before
        // ServerAddr.load below reads the configuration.
        params.setValue(ParamConfig.tzyjOperationManagerCenterAddr, http.getBaseUrl() + OperationCenterFamily.PREFIX);
        params.setValue(ParamConfig.tzyjOperationManagerCenter, "true");
        ServerAddr.load();
        PageConfig.getInstance(app).loadConfig(R.raw.biz_page_config);
        // Starting from no stored popups keeps an entry fetched in one test from being shown in
        // another.
        CenterControlPopupAboutPacket.clearAll();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and idling the main looper each time, so it waits
     * about 5 s before failing with timed out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A new packet of the given type is polled until getActivityListBean is non-null; the first
     * test later builds one more packet of type 13 to show that the closed entry is gone.
     */
    private CenterControlPopupAboutModel.ActivityBean.ActivityListBean fetched(String type) throws InterruptedException {
        CenterControlPopupAboutPacket packet = new CenterControlPopupAboutPacket(type);
        await(() -> packet.getActivityListBean() != null);
        return packet.getActivityListBean();
    }

    /**
     * Same as the application tests' host: the theme is set before setup(), and the page id here
     * is 1-4.
     */
    private Host host() {
        Intent intent = new Intent(app, Host.class).putExtra("isview", "true").putExtra("activity_id", "1-4");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    @Test
    public void forcedNoticeIsShownAndClosingItMarksItHandled() throws Exception {
        CenterControlPopupAboutHelper.requestPopups();
        fetched("13");
        assertTrue(CenterControlPopupAboutPacket.needShow);
        // The first request the popup family recorded asked for activity type 13.
        assertEquals("13", popups.requests.get(0).get("activity_types"));

        CenterControlPopupAboutHelper.showNoticePopup(host());
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupAffiche);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.content_tv);
        assertEquals(View.VISIBLE, text.getVisibility());
        // This is the notice the popup family holds for type 13 when a test has not replaced it.
        assertEquals("系统将于周六 8:00-12:00 升级维护。", text.getText().toString());

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        // A fresh packet of type 13 finds no entry, so closing the dialog marked the notice
        // handled.
        assertNull(new CenterControlPopupAboutPacket("13").getActivityListBean());
    }

    @Test
    public void optionalNoticeWaitsForTheNoticeSwitch() throws Exception {
        popups.clear("13");
        // The single notice added here is one that showNoticePopup skips until
        // is_common_notice_switch_open is true.
        popups.addNotice("13", "2", "普通公告", "0");
        CenterControlPopupAboutHelper.requestPopups();
        fetched("13");
        Host host = host();

        CenterControlPopupAboutHelper.showNoticePopup(host);
        assertNull(ShadowDialog.getLatestDialog());

        HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_common_notice_switch_open", "true");
        CenterControlPopupAboutHelper.showNoticePopup(host);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void richTextNoticeShowsTheTextTheStandInHolds() throws Exception {
        popups.clear("13");
        // The notice content is a richtext link, so the dialog asks RichTextFamily for text 1,
        // which asked records, and shows it in a WebView.
        popups.addNotice("13", "3", "richtext://1", "1");
        CenterControlPopupAboutHelper.requestPopups();
        fetched("13");

        CenterControlPopupAboutHelper.showNoticePopup(host());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.content_web_view);
        // The WebView becomes visible only once the text has arrived, so the test waits for that
        // before reading what was loaded.
        await(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("欢迎使用期货交易客户端"));
        assertEquals("1", http.family(RichTextFamily.class).asked.get(0));
    }

    @Test
    public void activityPopupShowsTheImageAndOpensItsLink() throws Exception {
        popups.clear("11");
        popups.addActivity("11", "开户有礼", "native://1-90-2?key_url=http%3A%2F%2F127.0.0.1%3A1%2Fgift", "0");
        CenterControlPopupAboutHelper.dismissPopups();
        CenterControlPopupAboutModel.ActivityBean.ActivityListBean bean = fetched("11");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array holds the flag because a lambda cannot assign a local variable.
        final boolean[] handled = {false};
        PopupActivity dialog = new PopupActivity(activity, bean, () -> handled[0] = true);
        dialog.show();

        ImageView image = dialog.findViewById(R.id.activity_iv);
        // Both are awaited: the drawable shows the image was loaded, and imagesServed shows it
        // came from this server, as 11-1.png.
        await(() -> image.getDrawable() != null && !popups.imagesServed.isEmpty());
        assertTrue(popups.imagesServed.get(0).endsWith("/11-1.png"));

        // Clicking the image opens its native link with the decoded key_url, closes the dialog and
        // runs the callback.
        image.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("1-90-2", opened.getStringExtra("activity_id"));
        assertEquals("http://127.0.0.1:1/gift", opened.getStringExtra("key_url"));
        assertFalse(dialog.isShowing());
        assertTrue(handled[0]);
    }
}
