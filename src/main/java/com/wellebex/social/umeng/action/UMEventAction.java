/*
 * Puts one process-wide on/off flag in front of MobclickAgent. Each event, page and profile method
 * checks the flag and returns without calling the SDK when it is off. The instance comes from a
 * lazily loaded holder class, and the flag starts false, so nothing is sent until
 * setEnabled(true). UMSocialEventProvider.initSocialEvent calls setEnabled with a configuration
 * value.
 */
package com.wellebex.social.umeng.action;

import android.content.Context;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UMEventAction
{
    /**
     * Defaults to false, so calls made before setEnabled are dropped, not queued.
     */
    private boolean enabled;

    private UMEventAction()
    {

    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonInstance
    {
        private static final UMEventAction instance = new UMEventAction();
    }

    public static UMEventAction getInstance()
    {
        return SingletonInstance.instance;
    }

    /**
     * May be called again at any time; later calls see the new value, and events dropped earlier
     * are not replayed.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void onEvent(@NonNull Context context, @NonNull String key)
    {
        // The same guard opens every method below.
        if (!enabled) return;
        MobclickAgent.onEvent(context, key);
    }

    public void onEvent(@NonNull Context context, @NonNull String key, @NonNull Map<String, String> map)
    {
        if (!enabled) return;
        MobclickAgent.onEvent(context, key, map);
    }

    public void onResume(@NonNull Context context)
    {
        if (!enabled) return;
        MobclickAgent.onResume(context);
    }

    public void onPause(@NonNull Context context)
    {
        if (!enabled) return;
        MobclickAgent.onPause(context);
    }

    public void onPageStart(@NonNull String className)
    {
        if (!enabled) return;
        MobclickAgent.onPageStart(className);
    }

    public void onPageEnd(@NonNull String className)
    {
        if (!enabled) return;
        MobclickAgent.onPageEnd(className);
    }

    public void onKillProcess(@NonNull Context context)
    {
        if (!enabled) return;
        MobclickAgent.onKillProcess(context);
    }

    public void onProfileSignIn(@NonNull String id)
    {
        if (!enabled) return;
        MobclickAgent.onProfileSignIn(id);
    }

    public void onProfileSignIn(@NonNull String provider, @NonNull String id)
    {
        if (!enabled) return;
        MobclickAgent.onProfileSignIn(provider, id);
    }

    public void onProfileSignOff()
    {
        if (!enabled) return;
        MobclickAgent.onProfileSignOff();
    }
}
