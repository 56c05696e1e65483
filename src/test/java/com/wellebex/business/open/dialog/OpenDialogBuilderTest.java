/*
 * Builds each kind of OpenDialog with OpenDialogBuilder inside a Robolectric activity and checks
 * what it shows and what its clicks do. The type given to setType decides the content: text with a
 * title and a button bar, an image loaded from a file path with an image button placed over it, a
 * caller's own view, or a WebView loading the content URL. Button presses report each item's event
 * string to the listener given to setButtons and close the dialog. A text dialog's content follows
 * its click event's jump URL. setUp readies the database, configuration and page config and
 * registers the activity with HsActivityManager before any dialog is built.
 */
package com.wellebex.business.open.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The configurable dialogs (push messages, JS openDialog): content, buttons and click events. */
@RunWith(RobolectricTestRunner.class)
public class OpenDialogBuilderTest {

    private Application app;
    private Activity activity;
    /**
     * Collects the event strings of pressed buttons in order, fed by the clicked::add listener.
     */
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // attachInfo with no ProviderInfo readies the content provider in place, ahead of DBUtils
        // init.
        new MyContentProvider().attachInfo(app, null);
        DBUtils.getInstance(app).init();
        HsConfiguration.getInstance().init(app);
        // The page config is loaded so the native jump to "1-90-2" in the text test can start an
        // activity.
        PageConfig.getInstance(app).loadConfig(R.raw.biz_page_config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HsActivityManager.getInstance().addActivity(activity);
    }

    @After
    public void tearDown() {
        // Removed after each test, matching the add in setUp, so the shared manager does not keep
        // activities from earlier tests.
        HsActivityManager.getInstance().removeActivity(activity);
    }

    /**
     * Makes one button item. Type "btn" is a text button in the bar, "image" is an image button
     * placed by its position code such as "BIL", and event is the string the listener receives on
     * a press.
     */
    private static DialogBtnItemDTO button(String type, String text, String event, String position) {
        DialogBtnItemDTO item = new DialogBtnItemDTO();
        item.setType(type);
        item.setText(text);
        item.setEvent(event);
        item.setPosition(position);
        return item;
    }

    /**
     * Builds and shows the dialog, then drains the main looper so posted layout and content
     * loading run before the checks.
     */
    private OpenDialog show(OpenDialogBuilder builder) {
        OpenDialog dialog = builder.build();
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void textDialogShowsTitleTextAndButtonsAndItsTextFollowsTheClickEvent() {
        DialogClickEventDTO event = new DialogClickEventDTO();
        event.setClientJumpUrl("native://1-90-2?key_url=http%3A%2F%2F127.0.0.1%3A1%2Fnote");
        event.setAuthType("0");
        event.setIconName("公告");
        List<DialogBtnItemDTO> buttons = new ArrayList<>();
        buttons.add(button("btn", "取消", "btn_cancel", null));
        // An "image" item in a text dialog adds nothing to the button bar; only the two "btn"
        // items appear.
        buttons.add(button("image", "", "ignored", "BIR"));
        buttons.add(button("btn", "查看", "btn_ok", null));
        OpenDialog dialog = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_TEXT)
                .setTitle("通知").setContent("夜盘交易时间调整").setClickEvent(event)
                .setButtons(buttons, clicked::add));

        assertEquals("通知", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.titleContainer).getVisibility());
        TextView content = dialog.findViewById(R.id.contentTextView);
        assertEquals("夜盘交易时间调整", content.getText().toString());
        // only "btn" items, separated by a divider: cancel | divider | view
        LinearLayout container = dialog.findViewById(R.id.btnContainer);
        // Three children: cancel, a divider, then view, so the second button sits at index 2.
        assertEquals(3, container.getChildCount());
        TextView second = (TextView) container.getChildAt(2);
        assertEquals("查看", second.getText().toString());

        // Pressing it reports btn_ok and closes the dialog.
        second.performClick();
        assertEquals("btn_ok", clicked.get(0));
        assertFalse(dialog.isShowing());

        // This dialog has no buttons, so tapping the content runs the click event: the dialog
        // closes and the jump starts the activity read below.
        OpenDialog again = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_TEXT)
                .setContent("夜盘交易时间调整").setClickEvent(event));
        ((TextView) again.findViewById(R.id.contentTextView)).performClick();
        assertFalse(again.isShowing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("1-90-2", opened.getStringExtra("activity_id"));
        assertEquals("http://127.0.0.1:1/note", opened.getStringExtra("key_url"));
    }

    @Test
    public void imageDialogShowsTheImageAndItsCloseIconRunsTheButtonEvent() throws Exception {
        // A 60 by 90 PNG written to the cache folder; its absolute path is the image dialog's
        // content.
        File png = new File(app.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<DialogBtnItemDTO> buttons = new ArrayList<>();
        buttons.add(button("btn", "确定", "btn_ok", null));
        buttons.add(button("image", "", "img_close", "BIL"));
        OpenDialog dialog = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_IMAGE)
                .setContent(png.getAbsolutePath()).setButtons(buttons, clicked::add));

        ImageView image = dialog.findViewById(R.id.contentImageView);
        // The image loads asynchronously, so this polls up to 100 times, 50 ms apart with the
        // looper drained, about five seconds in all.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the image was not shown", image.getDrawable());
        RelativeLayout container = dialog.findViewById(R.id.contentContainer);
        // The container holds the image and the close icon made from the "image" item; the "btn"
        // item is not among them.
        assertEquals(2, container.getChildCount());
        ImageView close = (ImageView) container.getChildAt(1);
        // "BIL": below the image, on it, left
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close.getLayoutParams();
        // Position "BIL" gives the rules BELOW the image's id and ALIGN_PARENT_LEFT; a set boolean
        // rule is nonzero.
        assertEquals(image.getId(), params.getRules()[RelativeLayout.BELOW]);
        assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0);

        // The close icon reports img_close and closes the dialog.
        close.performClick();
        assertEquals("img_close", clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customDialogShowsTheGivenView() {
        TextView custom = new TextView(activity);
        custom.setText("自定义内容");
        OpenDialog dialog = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_CUSTOM)
                .setCustomView(custom));

        // Being attached to a window shows that the given view was placed inside the shown dialog.
        assertTrue(custom.isAttachedToWindow());
        assertEquals("自定义内容", custom.getText().toString());
    }

    @Test
    public void webDialogLoadsAValidUrlAndBlankForAnInvalidOne() {
        OpenDialog dialog = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_URL)
                .setTitle("活动").setContent("http://127.0.0.1:1/act.html"));
        ViewGroup container = dialog.findViewById(R.id.contentContainer);
        // The WebView is the first child of contentContainer and is sent the content URL as given.
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("http://127.0.0.1:1/act.html", shadowOf(web).getLastLoadedUrl());

        // Content without a scheme is not loaded; the WebView is sent about:blank instead.
        OpenDialog invalid = show(new OpenDialogBuilder(activity).setType(OpenDialogBuilder.TYPE_URL)
                .setContent("127.0.0.1/act.html"));
        WebView blank = (WebView) ((ViewGroup) invalid.findViewById(R.id.contentContainer)).getChildAt(0);
        assertEquals("about:blank", shadowOf(blank).getLastLoadedUrl());
    }
}
