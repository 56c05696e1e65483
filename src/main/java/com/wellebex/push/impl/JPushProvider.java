/*
 * Implements PushService with the JPush SDK. initPushService sets debug mode, starts the SDK and
 * turns off location-based services. Most other methods pass straight to JPushInterface.
 * setPushNotification builds one CustomPushNotificationBuilder from layout and view ids. It
 * applies optional drawables, flags and defaults, and installs that builder as the default and,
 * for an id of 1 or more, under that id.
 */
package com.wellebex.push.impl;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.wellebex.push.HsTagAliasCallback;
import com.wellebex.push.PushService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 极光推送
 */
@Keep
public class JPushProvider implements PushService {

    @Override
    public boolean initPushService(Application application, boolean debuggable) {
        //初始化极光推送相关
        JPushInterface.setDebugMode(debuggable);
        // Debug mode is set before init, so init's own logging already follows it.
        JPushInterface.init(application);
        JPushInterface.setLbsEnable(application, false);
        // Always reports success; failures inside the SDK calls are not reflected here.
        return true;
    }

    @Override
    public void init(@NonNull @NotNull Context context) {

    }

    @Override
    public String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public String getKeyForRegistrationID() {
        return "cn.jpush.android.REGISTRATION_ID";
    }

    @Override
    public void clearNotificationById(Context context, int id) {
        JPushInterface.clearNotificationById(context, id);
    }

    @Override
    public void setAliasAndTags(Context context, String alias, Set<String> tags, HsTagAliasCallback callback) {
        // JPush's result is adapted to HsTagAliasCallback; with a null callback the result is
        // dropped.
        JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (callback == null) {
                    return;
                }
                callback.onTagAliasResult(code, alias, tags);
            }
        });
    }


    @Override
    public boolean isPushStopped(Context context) {
        return JPushInterface.isPushStopped(context);
    }

    @Override
    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }

    @Override
    public void stopPush(Context context) {
        JPushInterface.stopPush(context);
    }


    @Override
    public void setPushNotification(Context context, int layoutId,
                                    int iconViewId, int titleViewId,
                                    int textViewId, int statusBarDrawable, int layoutIconDrawable,
                                    int notificationFlags, int notificationDefaults, int builderId) {
        //自定义通知栏布局
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                context, layoutId,
                iconViewId, titleViewId, textViewId
        );
        // -1 means "keep the builder's own value" for both drawables and the flags.
        if (statusBarDrawable != -1) {
            //statusBarDrawable
            builder.statusBarDrawable = statusBarDrawable;
        }
        if (layoutIconDrawable != -1) {
            //layoutIconDrawable
            builder.layoutIconDrawable = layoutIconDrawable;
        }

        if (notificationFlags != -1) {
            //通知标记
            builder.notificationFlags = notificationFlags;
        }

        // For defaults, the "leave unset" value is 0 rather than -1.
        if (notificationDefaults != 0) {
            //通知栏默认效果
            builder.notificationDefaults = notificationDefaults;
        }

        //以当天日期作为开发者参数
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // developerArg0 gets the day this method ran, formatted yyyy-MM-dd in the default locale,
        // not the day each notification arrives.
        builder.developerArg0 = format.format(new Date());
        //激活默认通知栏布局
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        //激活自定义通知栏布局
        if (builderId >= 1) {
            // The same builder object also goes under builderId; for example builderId 2 registers
            // it as both the default and builder 2, while 0 sets only the default.
            JPushInterface.setPushNotificationBuilder(builderId, builder);
        }
    }
}
