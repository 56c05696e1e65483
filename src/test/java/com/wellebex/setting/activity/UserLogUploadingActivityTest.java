/*
 * Tests uploading a day's user log to a local HTTP server; setUp points the upload URL at it and
 * logs one event so today's entry exists. The first test walks through the form's checks, missing
 * phone digits and then no log chosen. It then makes a successful upload and checks its fields,
 * file name and contents. The second test points at a path the server does not serve and expects a
 * failure toast and no recorded upload.
 */
package com.wellebex.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.setting.R;
import com.wellebex.standin.http.HttpStandIn;
import com.wellebex.standin.http.UserLogFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserLogUploadingActivityTest {

    private HttpStandIn http;
    private UserLogFamily logs;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        CommonApplication.init(app);
        ShadowLooper.idleMainLooper();
        // Port 0 picks a free port; UserLogFamily records each upload it receives at its PATH.
        http = HttpStandIn.start(0);
        logs = new UserLogFamily();
        http.add(logs);
        HsConfiguration.getInstance().getParamConfig().setValue(ParamConfig.userLogUploadUrl, http.getBaseUrl() + UserLogFamily.PATH);
        // Writing an event creates today's log, which is the first row the list shows.
        UserLogUtils.getInstance().logEvent("登录成功");
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void theChosenDaysLogIsUploadedWithThePhoneDigits() throws Exception {
        UserLogUploadingActivity activity = Robolectric.buildActivity(UserLogUploadingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.log_list);
        // The row date uses the default locale, with year, month and day characters.
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date());
        assertEquals(today, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.log_date)).getText().toString());

        // Submitting is checked in order: phone digits first, then a chosen log.
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入手机号后四位", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.phone_et)).setText("1234");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择需要上传的日志", ShadowToast.getTextOfLatestToast());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.submit_btn).performClick();
        // The upload is asynchronous; poll for up to 10 seconds, idling the main looper so the
        // result toast can appear.
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast("日志上传成功！") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("日志上传成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logs.uploads().size());
        UserLogFamily.Upload upload = logs.uploads().get(0);
        // equipId carries the four phone digits entered above.
        assertEquals("1234", upload.fields.get("equipId"));
        assertTrue(upload.fields.containsKey("channelId"));
        long sent = Long.parseLong(upload.fields.get("uplodeTime"));
        // uplodeTime is in seconds, so it must lie within 60 of the current epoch second.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
        // The file is named by the log's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), upload.fileName);
        assertTrue(new String(upload.file, StandardCharsets.UTF_8).contains("[事件] 登录成功"));
    }

    @Test
    public void aRefusedUploadIsReported() throws Exception {
        // A path the server does not serve makes the upload fail.
        HsConfiguration.getInstance().getParamConfig().setValue(ParamConfig.userLogUploadUrl, http.getBaseUrl() + "/no-such-service");
        UserLogUploadingActivity activity = Robolectric.buildActivity(UserLogUploadingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.log_list);
        ((EditText) activity.findViewById(R.id.phone_et)).setText("1234");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.submit_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast("日志上传失败！") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("日志上传失败！", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the recorder, so no upload was accepted.
        assertTrue(logs.uploads().isEmpty());
    }
}
