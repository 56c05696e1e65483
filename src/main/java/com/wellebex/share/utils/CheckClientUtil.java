/*
 * Answers whether each of five share or login targets is installed. It loads a class by name
 * through ClassManager, builds an instance by reflection and invokes that class's boolean check
 * method. Every method takes the current activity from HybridCore's page manager and hands it to
 * the constructor, to the check, or to both. Any failure along the way is printed and reported as
 * false, such as an unknown class, a missing constructor or method, or an exception thrown inside
 * the check. So false also covers the case where installation could not be determined. Nothing is
 * cached: each call creates a fresh instance.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.Context;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 检查客户端是否安装工具类
 */
public class CheckClientUtil {

    public static boolean isWxInstall(Context context) {
        try {
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class weiXinLoginCls = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
            Constructor constructor = weiXinLoginCls.getConstructor(Activity.class);
            Object weiXinLogin = constructor.newInstance(activity);
            Method isWXInstall = weiXinLoginCls.getMethod("isWXAppInstalled");
            // The cast unboxes the returned Boolean; a null result throws NullPointerException,
            // which the catch turns into false.
            return  (boolean)isWXInstall.invoke(weiXinLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isQQInstall(Context context) {
        try {

            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class qqLoginCls = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
            Constructor constructor = qqLoginCls.getConstructor(Activity.class);
            Object qqLogin = constructor.newInstance(activity);
            // Here the check method takes the activity as a parameter too, so the activity is
            // passed both to the constructor and to invoke.
            Method isQqInstalled = qqLoginCls.getMethod("isQQInstalled", Activity.class);
            return  (boolean)isQqInstalled.invoke(qqLogin, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isWecomInstall(Context context) {
        try {

            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class wecomCls = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
            // This class is built from a fixed String label instead of the activity, which reaches
            // only isWecomInstalled.
            Constructor constructor = wecomCls.getConstructor(String.class);
            Object wecom = constructor.newInstance("企微");
            Method isWecomInstall = wecomCls.getMethod("isWecomInstalled", Activity.class);
            return  (boolean)isWecomInstall.invoke(wecom, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isWeiboInstall(Context context) {
        try {

            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class weiboLoginCls = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
            Constructor constructor = weiboLoginCls.getConstructor(Activity.class);
            Object obj = constructor.newInstance(activity);
            Method isInstall = weiboLoginCls.getMethod("isWeiboInstalled", Activity.class);
            return  (boolean)isInstall.invoke(obj, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isDingdingInstall(Context context) {
        try {
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class cls = ClassManager.getClass("com.wellebex.sharegmu.login.DingDingLogin");
            // Class.newInstance needs an accessible no-argument constructor and rethrows whatever
            // that constructor throws; either way the catch below returns false.
            Object obj = cls.newInstance();
            Method dingDingInstalled = cls.getMethod("isDingDingInstalled", Activity.class);
            return  (boolean)dingDingInstalled.invoke(obj, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
