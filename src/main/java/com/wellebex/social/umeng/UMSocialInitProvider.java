/*
 * Starts Umeng in two phases. preInitSocial registers the share and event provider classes with
 * JTRouter, sets logging and pre-initialises UMConfigure. initSocial, called later, grants the
 * policy and fully initialises UMConfigure. It then overwrites three private DeviceConfig
 * identifier fields by reflection, using values from the app's own helpers, and finally
 * initialises sharing and statistics through the proxies. Both phases read the app key and channel
 * through the same helpers.
 */
package com.wellebex.social.umeng;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.MacAdderHelper;
import com.wellebex.common.utils.PhoneStateHelper;
import com.wellebex.common.utils.Tool;
import com.wellebex.social.JTSocialEventProxy;
import com.wellebex.social.JTSocialShareProxy;
import com.wellebex.social.service.SocialInitService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.commonsdk.utils.UMUtils;

import java.lang.reflect.Field;

@Keep
public class UMSocialInitProvider implements SocialInitService
{
    /**
     * 预初始化
     *
     * @param context    上下文
     * @param logEnabled 日志开关
     */
    @Override
    public void preInitSocial(@NonNull Context context, boolean logEnabled)
    {
        // 注册分享服务
        JTRouter.registerProviderClass("/social/share", UMSocialShareProvider.class);
        // 注册统计服务
        JTRouter.registerProviderClass("/social/event", UMSocialEventProvider.class);
        // 配置日志开关
        UMConfigure.setLogEnabled(logEnabled);
        // The key and channel are worked out again in initSocial by the same two helpers, so
        // pre-init and init receive matching values.
        UMConfigure.preInit(context, getAppKey(), getChannel(context));
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    @Override
    public void initSocial(@NonNull Context context)
    {
        // Consent is reported as granted unconditionally, and full init follows only after this
        // call.
        UMConfigure.submitPolicyGrantResult(context, true);
        // Initialises as DEVICE_TYPE_PHONE with a null push secret.
        UMConfigure.init(context, getAppKey(), getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, null);
        // 通过反射覆盖 DeviceConfig 中的设备标识
        modifyDeviceConfigIMEI(context);
        modifyDeviceConfigIMEI2(context);
        modifyDeviceConfigMac(context);
        // 初始化分享服务
        JTSocialShareProxy.initSocialShare(context);
        // 初始化统计服务
        JTSocialEventProxy.initSocialEvent(context);
    }

    /**
     * 修改 IMEI
     *
     * @param context 上下文
     */
    private void modifyDeviceConfigIMEI(@NonNull Context context)
    {
        try
        {
            // Looks up a private static field by name. If a different SDK build lacks the field,
            // NoSuchFieldException is only logged, and init continues with the SDK's own value.
            Field field = DeviceConfig.class.getDeclaredField("sImei");
            field.setAccessible(true);
            String value = PhoneStateHelper.getDeviceId(context);
            // The field is static, so the target object is null; whatever getDeviceId returns,
            // null included, is stored.
            field.set(null, value);
        }
        catch (NoSuchFieldException e)
        {
            HsLog.error(e);
        }
        catch (IllegalAccessException e)
        {
            HsLog.error(e);
        }
    }

    /**
     * 修改 IMEI２
     *
     * @param context 上下文
     */
    private void modifyDeviceConfigIMEI2(@NonNull Context context)
    {
        try
        {
            Field field = DeviceConfig.class.getDeclaredField("sSecondImei");
            field.setAccessible(true);
            // The second IMEI slot receives the same getDeviceId value as the first.
            String value = PhoneStateHelper.getDeviceId(context);
            field.set(null, value);
        }
        catch (IllegalAccessException e)
        {
            HsLog.error(e);
        }
        catch (NoSuchFieldException e)
        {
            HsLog.error(e);
        }
    }

    /**
     * Uses the same reflective pattern as the IMEI methods, applied to the Wi-Fi MAC field with
     * the value from MacAdderHelper.
     */
    private void modifyDeviceConfigMac(@NonNull Context context)
    {
        try
        {
            Field field = DeviceConfig.class.getDeclaredField("sWifiMac");
            field.setAccessible(true);
            String value = MacAdderHelper.getMacAddress(context);
            field.set(null, value);
        }
        catch (IllegalAccessException e)
        {
            HsLog.error(e);
        }
        catch (NoSuchFieldException e)
        {
            HsLog.error(e);
        }
    }

    private String getAppKey()
    {
        // Read from the param config on each call; preInitSocial and initSocial both call it.
        return HsConfiguration.getInstance().getParamConfig().getConfig("umeng_tzyj_appkey");
    }

    private String getChannel(@NonNull Context context)
    {
        // The channel comes from the application context. A null or empty result falls back to
        // Tool.getChannelId().
        String probeChannel = UMUtils.getChannelByXML(context.getApplicationContext());
        return TextUtils.isEmpty(probeChannel) ? Tool.getChannelId() : probeChannel;
    }

    /**
     * Empty router hook; the work is done in preInitSocial and initSocial.
     */
    @Override
    public void init(@NonNull Context context)
    {

    }
}
