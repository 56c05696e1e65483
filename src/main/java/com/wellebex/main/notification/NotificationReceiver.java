package com.wellebex.main.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.open.dialog.OpenDialog;
import com.wellebex.business.open.dialog.OpenDialogBuilder;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.Tool;
import com.wellebex.push.HsPushProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NotificationReceiver {

    public void showNotificationDialog(Context context, Bundle firedInfo) {
        Activity curActivity = HsActivityManager.getInstance().getCurrentActivity();
        if (curActivity == null || Tool.isActivityDestroyed(curActivity)) {
            return;
        }
        // Because alert must be non-null here, the fallback to the extra's alert below only
        // applies when alert is the empty string.
        if (firedInfo == null || firedInfo.getString("alert") == null) {
            return; // ignore empty notification
        }

        // Screens are matched by a substring of the activity's toString().
        if (curActivity.toString().contains("PreloadActivity")
                || curActivity.toString().contains("SplashActivity")
                || curActivity.toString().contains("GuideActivity")) {
            // in preload/splash/guide page
            return;
        }

        if (hasOverlayWindow(curActivity)) {
            // has dialog ignore new notification
            return;
        }

        String title = firedInfo.getString("notificationTitle");
        String content = firedInfo.getString("alert", "");
        String jumpUrl = null;
        // When extra parses to null, the title and content stay as received and jumpUrl stays
        // null.
        JSONObject jo = JSON.parseObject(firedInfo.getString("extra"));
        if (jo != null) {
            // has extras
            if (TextUtils.isEmpty(title)) {
                title = jo.getString("title"); // 具体标题
            }
            if (TextUtils.isEmpty(content)) {
                content = jo.getString("alert"); // 具体内容
            }
            String richContent = jo.getString("messageContent"); // 自定义内容
            if (richContent != null && !TextUtils.isEmpty(richContent.trim())) {
                jumpUrl = "richtext://" + richContent;
            } else {
                jumpUrl = jo.getString("message_link");
                if (TextUtils.isEmpty(jumpUrl)) {
                    // message_link is empty, try use link
                    jumpUrl = jo.getString("link");
                }
            }
        }
        // The dialog has a single confirm button.
        List<DialogBtnItemDTO> buttons = new ArrayList<DialogBtnItemDTO>() {
            {
                add(DialogBtnItemDTO.createConfirmBtn());
            }
        };
        DialogClickEventDTO clickEventDTO = new DialogClickEventDTO();
        // The title also serves as the icon name of the click event, which carries the jump URL.
        clickEventDTO.setIconName(title);
        clickEventDTO.setClientJumpUrl(jumpUrl);
        clickEventDTO.setAuthType("0");
        OpenDialog dialog = new OpenDialogBuilder(curActivity)
                .setType("text")
                .setClickEvent(clickEventDTO)
                .setContent(content)
                .setTitle(title)
                .setButtons(buttons, null)
                .build();
        // build may return null; the notification is still cleared below either way.
        if (dialog != null) {
            dialog.show();
        }
        // Bundle.getInt returns 0 when "notificationId" is absent.
        HsPushProxy.clearNotificationById(context, firedInfo.getInt("notificationId"));
    }

    /**
     * 通知处理，不弹框直接路由
     */
    public void routeNotification(Context context, Bundle firedInfo) {
        // Unlike the dialog path, this method does not check the current activity before routing.
        if (firedInfo == null) {
            return;
        }
        String title = firedInfo.getString("notificationTitle");
        String jumpUrl = null;
        JSONObject jo = JSON.parseObject(firedInfo.getString("extra"));
        if (jo != null) {
            // has custom content
            if (TextUtils.isEmpty(title)) {
                title = jo.getString("title"); // 具体标题
            }
            String richContent = jo.getString("messageContent"); // 自定义内容
            if (richContent != null && !TextUtils.isEmpty(richContent.trim())) {
                jumpUrl = "richtext://" + richContent;
            } else {
                jumpUrl = jo.getString("message_link");
                if (TextUtils.isEmpty(jumpUrl)) {
                    // message_link is empty, try use link
                    jumpUrl = jo.getString("link");
                }
            }
        }
        // 构建窗口事件对象
        CenterControlData controlData = new CenterControlData();
        // evt is null when the notification had no extra, or when none of its link fields were
        // set.
        controlData.setEvt(jumpUrl);
        controlData.setNeedLogin("0"); // 不需要跳转登录
        controlData.setType("native");
        controlData.setText(title);
        CenterControlUtils.handleIconClick(controlData, HsActivityManager.getInstance().getCurrentActivity());
    }

    /**
     * Starts from true, so any reflection failure counts as an open overlay and the dialog is
     * suppressed. The check reads the private mGlobal field of the window manager and that
     * object's mViews list.
     */
    @SuppressWarnings("unchecked")
    private boolean hasOverlayWindow(Activity activity) {
        boolean ret = true;
        try {
            WindowManager windowManager = activity.getWindowManager(); // 获取WindowManager
            Field mGlobalF = windowManager.getClass().getDeclaredField("mGlobal");
            mGlobalF.setAccessible(true);
            Object globalO = mGlobalF.get(windowManager);
            Field mViewsF = globalO.getClass().getDeclaredField("mViews");
            mViewsF.setAccessible(true);
            Object o = mViewsF.get(globalO);
            int currentWindowNum = 0;
            // If mViews is not a List, the window count stays 0 and the result becomes false.
            if (o instanceof List<?>) {
                List<View> windowList = (List<View>) o;
                currentWindowNum = windowList.size();
            }
            int activityWindowNum = 0;
            List<Activity> activityLists = HsActivityManager.getInstance().getActivityStack();
            if (activityLists != null) {
                activityWindowNum = activityLists.size();
            }
            // For example, 3 activities in the stack and 4 root views give true: one window beyond
            // the activities, such as a dialog.
            ret = currentWindowNum > activityWindowNum;
        } catch (Exception e) {
        }

        return ret;
    }
}
