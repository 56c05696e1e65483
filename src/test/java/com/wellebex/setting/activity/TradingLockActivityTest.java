/*
 * Checks the trading-lock interval screen. A stored interval of 900 seconds marks the 15-minute
 * row. Tapping the 30-minute row stores 1800 seconds, sets a flag in the loginUser preferences,
 * shows a toast and closes the page.
 */
package com.wellebex.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.setting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradingLockActivityTest {

    private Application app;
    private RuntimeConfig runtime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        // Lets work queued by initialisation run before the runtime config is used.
        shadowOf(Looper.getMainLooper()).idle();
        runtime = HsConfiguration.getInstance().getRuntimeConfig();
    }

    @Test
    public void theStoredIntervalIsMarkedAndAPickedOneIsSavedInSeconds() {
        runtime.setConfig("trade_timeinterval", "900");
        TradingLockActivity activity = Robolectric.buildActivity(TradingLockActivity.class).setup().get();
        // 900 s is 15 × 60, so only the 15 row shows its check image and its text takes the
        // highlight colour.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image15).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image30).getVisibility());
        assertEquals(app.getResources().getColor(R.color._EB3349),
                ((TextView) activity.findViewById(R.id.reading_15_tv)).getCurrentTextColor());

        activity.findViewById(R.id.reading_30).performClick();
        // Runs work the click queued on the main looper before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();

        // 30 minutes is stored as 30 × 60 = 1800 seconds, as a string.
        assertEquals("1800", runtime.getConfig("trade_timeinterval"));
        // The stored flag is the string "true" under loginUser, not a boolean.
        assertEquals("true", app.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("flag", null));
        assertTrue(activity.isFinishing());
        assertEquals("修改成功,重启程序后生效", ShadowToast.getTextOfLatestToast());
    }
}
