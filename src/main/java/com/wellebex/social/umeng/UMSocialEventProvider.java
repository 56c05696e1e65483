/*
 * Adapts SocialEventService to Umeng analytics by forwarding each event, page and profile call to
 * the UMEventAction singleton, which drops calls unless it is enabled. initSocialEvent must run
 * first, because it sets the page collection mode and reads the on/off switch from configuration.
 * Until then the singleton's flag is false, so every forwarded call is ignored.
 * UMSocialInitProvider registers this class under "/social/event".
 */
package com.wellebex.social.umeng;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.social.service.SocialEventService;
import com.wellebex.social.umeng.action.UMEventAction;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@Keep
public class UMSocialEventProvider implements SocialEventService
{
    @Override
    public void initSocialEvent(@NonNull Context context)
    {
        // Selects MobclickAgent's LEGACY_AUTO page collection mode; it is set whatever the switch
        // read on the next line says.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        // The "mobclick_agent" boolean from the param config becomes the singleton's flag. When it
        // is false, every forwarding method below returns without calling MobclickAgent.
        UMEventAction.getInstance().setEnabled(HsConfiguration.getInstance().getParamConfig().getBoolean("mobclick_agent"));
    }

    @Override
    public void onEvent(@NonNull Context context, @NonNull String key)
    {
        UMEventAction.getInstance().onEvent(context, key);
    }

    @Override
    public void onEvent(@NonNull Context context, @NonNull String key, @NonNull Map<String, String> map)
    {
        UMEventAction.getInstance().onEvent(context, key, map);
    }

    @Override
    public void onResume(@NonNull Context context)
    {
        UMEventAction.getInstance().onResume(context);
    }

    @Override
    public void onPause(@NonNull Context context)
    {
        UMEventAction.getInstance().onPause(context);
    }

    @Override
    public void onPageStart(@NonNull String className)
    {
        UMEventAction.getInstance().onPageStart(className);
    }

    @Override
    public void onPageEnd(@NonNull String className)
    {
        UMEventAction.getInstance().onPageEnd(className);
    }

    @Override
    public void onKillProcess(@NonNull Context context)
    {
        UMEventAction.getInstance().onKillProcess(context);
    }

    @Override
    public void onProfileSignIn(@NonNull String id)
    {
        UMEventAction.getInstance().onProfileSignIn(id);
    }

    @Override
    public void onProfileSignIn(@NonNull String provider, @NonNull String id)
    {
        UMEventAction.getInstance().onProfileSignIn(provider, id);
    }

    @Override
    public void onProfileSignOff()
    {
        UMEventAction.getInstance().onProfileSignOff();
    }

    /**
     * The router init hook is left empty; setup happens in initSocialEvent instead.
     */
    @Override
    public void init(@NonNull Context context)
    {

    }
}
