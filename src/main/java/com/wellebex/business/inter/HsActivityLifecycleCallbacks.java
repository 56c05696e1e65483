/*
 * Counts started activities to detect when the app moves between background and foreground. On
 * each return to the foreground it notifies the H5 data center's app-state listener, and it runs a
 * session-timeout callback when the app stayed in the background for more than two hours. The
 * current count is copied into the runtime config after every start and stop.
 */
package com.wellebex.business.inter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.H5DataCenter;

public class HsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Activities currently between onActivityStarted and onActivityStopped; a start while this is
     * 0 marks a return to the foreground.
     */
    private int startedCount = 0;
    /**
     * Time of the last drop to zero started activities; 0 means the app has not gone to the
     * background yet, so the first launch never times out.
     */
    private long lastStopTime = 0;
    /**
     * Evaluates to 7,200,000 ms.
     */
    private static final long sessionTimeoutMillis = 2 * 60 * 60 * 1000; // 定义两小时的毫秒数


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            // 应用从后台切换到前台
            if(H5DataCenter.getInstance() != null && H5DataCenter.getInstance().getAppStateListener() != null){
                H5DataCenter.getInstance().getAppStateListener().onAppForeground(activity);
            }
            // The comparison is strict: after a stop at time t, a restart at t + 7,200,001 ms
            // triggers the timeout, but one at exactly t + 7,200,000 does not.
            if (lastStopTime != 0 && (System.currentTimeMillis() - lastStopTime > sessionTimeoutMillis)) {
                BaseModuleTools.onSessionTimeout(activity);
            }
        }
        startedCount++;
        HsConfiguration.getInstance().getRuntimeConfig().setStartedActivityCount(startedCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped at zero so an extra stop cannot leave the count negative, which would make the
        // next start miss the foreground transition.
        if (startedCount <= 0) {
            // 应用从前台切换到后台
            startedCount = 0;
            lastStopTime = System.currentTimeMillis();
        }
        HsConfiguration.getInstance().getRuntimeConfig().setStartedActivityCount(startedCount);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
