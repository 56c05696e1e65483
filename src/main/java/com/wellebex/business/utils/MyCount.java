/*
 * Runs one app-wide countdown that expires the trading session. getInstance lazily builds the
 * timer from the runtime setting "trade_timeinterval", and restart resets the state, then builds
 * and starts a fresh timer. When the countdown ends, onFinish marks the timer and the current
 * trade session expired. If a qualifying screen is in the foreground, it also forwards to page
 * "5-1" and sets the shared locked flag. reset clears the flags, cancels the countdown and drops
 * the singleton, so the next getInstance reads the timeout again.
 */
package com.wellebex.business.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;

public class MyCount extends CountDownTimer {
    private static MyCount instance;

    // 用户是否过期
    public boolean expired = false;

    // 是否需要去锁屏
    public boolean lockRequired = true;

    /**
     * Static, so it outlives any single timer. Only onFinish sets it true, when it forwards to
     * "5-1", and reset sets it back to false.
     */
    private static boolean locked = false;

    private MyCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public static MyCount getInstance() {
        if (instance == null) {
            synchronized (MyCount.class) {
                if (instance == null) {
                    // CountDownTimer counts in milliseconds; "trade_timeinterval" is the whole
                    // timeout in seconds, and 30 * 60L is an 1800 ms tick that does nothing
                    // because onTick is empty.
                    instance = new MyCount(HsConfiguration.getInstance().getRuntimeConfig().getLong("trade_timeinterval") * 1000, 30 * 60L);
                }
            }
        }
        return instance;
    }

    /**
     * The old countdown is cancelled before its replacement starts, and the replacement reads the
     * timeout from configuration at this moment.
     */
    public static void restart() {
        getInstance().reset();
        instance = new MyCount(HsConfiguration.getInstance().getRuntimeConfig().getLong("trade_timeinterval") * 1000, (30 * 60L));
        instance.start();
    }

    @Override
    public void onFinish() {
        // This guard makes the finish logic run at most once per timer. Calling markExpired
        // beforehand also suppresses it, and only reset clears it.
        if (!expired) {
            expired = true;
            // Without a current session there is nothing to expire, so the else branch resets the
            // flags and drops the singleton instead.
            if (HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession() != null) {
                HsConfiguration.getInstance().getTradeInfoConfig().setSessionExpired();
                Activity currentActivity = HsActivityManager.getInstance().getCurrentActivity();
                if (currentActivity instanceof AbstractBaseActivity) {
                    String activity_id = ((AbstractBaseActivity) currentActivity).getActivityId();
                    if (TextUtils.isEmpty(activity_id)) {
                        return;
                    }
                    // 交易包内或1-4页面，排除1-21-1、5-1及锁屏页
                    if (((currentActivity.getClass().getPackage().getName().contains("com.wellebex.trade") ||
                            "1-4".equals(activity_id)))
                            && !"1-21-1".equals(activity_id)
                            && !"5-1".equals(activity_id)
                            && !"com.wellebex.trade.lock.LockActivity".equals(currentActivity.getClass().getName())) {
                        // When the app is not in the foreground, no forward is made and
                        // lockRequired becomes false, recording that "5-1" was not opened.
                        if (Tool.isAppForeground(currentActivity) && !"5-1".equals(activity_id)) {
                            Intent intent = new Intent();
                            intent.putExtra("activity_id", "5-1");
                            ForwardUtils.forward(currentActivity, "5-1", intent);
                            setLocked(true);

                            lockRequired = true;
                        } else {
                            lockRequired = false;
                        }
                    }
                }
            } else {
                getInstance().reset();
            }
        }
    }

    /**
     * 标记过期状态
     */
    public void markExpired() {
        expired = true;
    }

    /**
     * 重置所有标记
     */
    public void reset() {
        setLocked(false);
        expired = false;
        lockRequired = true;
        // Cancelling stops this object's countdown, so its onFinish cannot fire later, even if
        // someone still holds it after the singleton is cleared.
        this.cancel();
        // 每次重启倒计时，都要读取最新的配置：超时时间
        MyCount.setInstance(null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    public static void setInstance(MyCount instance) {
        MyCount.instance = instance;
    }

    private void setLocked(boolean locked) {
        MyCount.locked = locked;
    }

    public static boolean isLocked() {
        return locked;
    }

}
