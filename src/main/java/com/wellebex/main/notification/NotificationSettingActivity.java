/*
 * A settings screen with one switch that turns push notifications on or off.
 */
package com.wellebex.main.notification;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.main.R;
import com.wellebex.main.control.messagecenter.SwitchView;
import com.wellebex.push.HsPushProxy;

public class NotificationSettingActivity extends AbstractBaseActivity {
    private SwitchView notificationSwitch;

    @Override
    protected void onSetContentView(Context context, ViewGroup mainview) {
        View.inflate(context, R.layout.notification_settings, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        // Lays the content out behind the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 设置风格
        notificationSwitch = findViewById(R.id.notificationSwitchView);
        notificationSwitch.setOnColor(Color.parseColor("#ffe50d22"));
        // The starting position reflects whether push is currently stopped.
        notificationSwitch.setState(!HsPushProxy.isPushStopped(this)); // 默认是否打开推送
        notificationSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened() {
                //打开事件
                notificationSwitch.setState(true);
                // The switch state is set first, then push is resumed; onClosed mirrors this with
                // stopPush.
                HsPushProxy.resumePush(getApplicationContext());
            }

            @Override
            public void onClosed() {
                //关闭事件
                notificationSwitch.setState(false);
                HsPushProxy.stopPush(getApplicationContext());
            }
        });
    }

}
