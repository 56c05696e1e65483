package com.wellebex.main.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.SwitchView;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.impl.JPushProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static SwitchView open() {
        return Robolectric.setupActivity(NotificationSettingActivity.class).findViewById(R.id.notificationSwitchView);
    }

    @Test
    public void pushIsStoppedAndResumedByTheSwitchAndTheStateIsReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        CommonApplication.init(app);
        // as the app does when its manifest names a JPush app key
        JTRouter.registerProviderClass("/push/jpush", JPushProvider.class);
        assertTrue(HsPushProxy.initPushService(app, false));
        HsPushProxy.resumePush(app);
        SwitchView push = open();
        assertTrue(push.getStates());

        tap(push);
        assertTrue(HsPushProxy.isPushStopped(app));
        push = open();
        assertFalse(push.getStates());

        tap(push);
        assertFalse(HsPushProxy.isPushStopped(app));
        assertTrue(open().getStates());
    }
}
