/*
 * Tests the profile screen against the user centre and customer channel of the servers from
 * ScreenTestSupport.start(). open() builds a fresh NewPersonalInformationActivity and waits until
 * the nickname field holds loaded text. edit() clicks a row, types into the latest dialog,
 * confirms, and waits for the success toast. It then resets the recorded dialogs and toasts, so
 * the next edit reads its own. The tests cover saving the nickname and address and seeing them
 * after reopening, uploading a picked avatar, and showing the chosen advisor for the yaqhhq
 * channel.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CustomerChannelFamily;
import com.wellebex.standin.http.UserCenterFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewPersonalInformationActivityTest {

    private Application app;
    private StandInServers servers;
    private UserCenterFamily userCentre;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
        // Kept so the tests can check what the user centre stored and which paths it received.
        userCentre = servers.family(UserCenterFamily.class);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private NewPersonalInformationActivity open() throws InterruptedException {
        NewPersonalInformationActivity activity = Robolectric.setupActivity(NewPersonalInformationActivity.class);
        TextView nickname = activity.findViewById(R.id.username);
        // Both the placeholder text and an empty field count as not loaded; any other text means
        // the profile has arrived.
        ScreenTestSupport.await("profile shown", () -> !"昵称".equals(nickname.getText().toString()) && nickname.getText().length() > 0);
        return activity;
    }

    private void edit(NewPersonalInformationActivity activity, int row, String value) throws InterruptedException {
        activity.findViewById(row).performClick();
        // The row click opens an edit dialog, and getLatestDialog returns the one just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.center_dialog_edit)).setText(value);
        dialog.findViewById(R.id.center_dialog_ok).performClick();
        ScreenTestSupport.awaitToast("信息设置成功！");
        // The reset matters for the second edit: without it, the latest dialog and the awaited
        // toast could still be the previous edit's.
        ShadowDialog.reset();
        org.robolectric.shadows.ShadowToast.reset();
    }

    @Test
    public void aChangedNicknameAndAddressAreSavedAndShownWhenTheScreenOpensAgain() throws Exception {
        NewPersonalInformationActivity activity = open();
        assertEquals("赢家", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("138****0001", ((TextView) activity.findViewById(R.id.useraccount)).getText().toString());

        edit(activity, R.id.usernamelayout, "老张");
        edit(activity, R.id.userinlayout, "上海市浦东新区");
        // Only the nickname is checked in the user centre; the address is checked through the
        // reopened screen.
        assertEquals("老张", userCentre.user(ScreenTestSupport.USER).profile.getString("nick_name"));
        activity.finish();

        // The second screen is a new activity, so the values it shows must come back from the user
        // centre rather than from the first screen's views.
        NewPersonalInformationActivity again = open();
        assertEquals("老张", ((TextView) again.findViewById(R.id.username)).getText().toString());
        assertEquals("上海市浦东新区", ((TextView) again.findViewById(R.id.userin)).getText().toString());
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsUploaded() throws Exception {
        // Grants both the older storage permissions and the newer media-image one, so whichever
        // one the screen checks is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES");
        // A 64 x 64 blue PNG in the cache directory is the picked image, and its file Uri is
        // returned as the pick result.
        File picture = new File(app.getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewPersonalInformationActivity activity = open();

        activity.findViewById(R.id.userimglayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_photo).performClick();
        // The photo option starts a chooser for a result, and the chooser's EXTRA_INTENT holds the
        // wrapped ACTION_PICK intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers RESULT_OK with the file Uri back to the activity for the chooser's request.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Waits until two things are true: the user centre holds a head image, and the runtime
        // config's user_head_image contains /headimg/. Together these show the upload and the
        // local update both finished.
        ScreenTestSupport.await("uploaded", () -> userCentre.user(ScreenTestSupport.USER).headImage != null
                && String.valueOf(HsConfiguration.getInstance().getRuntimeConfig().getConfig("user_head_image")).contains("/headimg/"));
        assertNotNull(userCentre.user(ScreenTestSupport.USER).headImage);
        assertTrue(userCentre.received.toString().contains("/user/headimg/upload"));
    }

    @Test
    public void theYaChannelShowsTheWealthAdvisorTheUserChose() throws Exception {
        // The channel is set directly on the param config rather than through the counter.
        HsConfiguration.getInstance().getParamConfig().setValue("cloud_channel", "yaqhhq");
        // Registers an advisor for the test mobile number; the screen must show that advisor's
        // name.
        servers.family(CustomerChannelFamily.class).putAdvisor(ScreenTestSupport.MOBILE, "A1001", "李经理");
        // the accounts bound to the user, as the login asks for them
        HsConfiguration.getInstance().getBindAccountConfig().queryAccountList();
        // The bound-account query must finish before the screen opens, so the screen opens with
        // accounts already bound.
        ScreenTestSupport.await("bound accounts", Tool::hasBoundAccount);

        NewPersonalInformationActivity activity = open();
        TextView advisor = activity.findViewById(R.id.myinfo_user_wealth_service_tv);
        ScreenTestSupport.await("the chosen advisor", () -> "李经理".equals(advisor.getText().toString()));
    }
}
