/*
 * Decides which control-center popups to show and shows them: show() first builds an activity
 * popup from packet "11" and then a notice popup from packet "13", and each is shown only when its
 * bean passes the checks. The static fields popupPacket, currentDialog and activityDialog are
 * shared by every call. The notice step therefore overwrites the packet and the current dialog
 * that the activity step set, while activityDialog keeps the activity popup reachable for
 * dismissPopups(). requestPopups() and dismissPopups() send packets only when the
 * operation-manager parameter is on; when it is off, requestPopups() clears all packet data
 * instead.
 */
package com.wellebex.business.center.dialog.utils;

import android.content.Context;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.center.dialog.base.CenterControlDialog;
import com.wellebex.business.center.dialog.base.CenterControlDialogCallback;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutPacket;
import com.wellebex.business.center.dialog.view.PopupActivity;
import com.wellebex.business.center.dialog.view.PopupAffiche;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;

/**
 * Shows control-center popups and keeps the last packet, the last dialog and the last activity
 * dialog in static fields.
 */
public class CenterControlPopupAboutHelper {
    public static long popupTimestamp = 0;
    private static CenterControlPopupAboutPacket popupPacket;
    private static CenterControlDialog currentDialog;
    private static CenterControlDialog activityDialog;

    /**
     * 展示活动弹窗
     */
    private static void showActivityPopup(Context context){
        // The packet is kept in a final local so the callback below clears this activity packet
        // even after showNoticePopup() has replaced popupPacket.
        final CenterControlPopupAboutPacket activityPacket = new CenterControlPopupAboutPacket("11");
        popupPacket = activityPacket;
        final CenterControlPopupAboutModel.ActivityBean.ActivityListBean activityBean = popupPacket.getActivityListBean();
        // With no bean or an image path that fails the check, nothing is shown, and currentDialog
        // and activityDialog keep whatever they held before.
        if (activityBean == null || !ControlToolUtils.isValidImagePath(activityBean.getImage_path())) {
            return;
        }
        currentDialog = new PopupActivity(context, activityBean, new CenterControlDialogCallback() {
            @Override
            public void onPopupHandled() {
                // This clears the packet created for this activity popup.
                if (activityPacket != null) {
                    activityPacket.clearPopupData();
                }
            }
        });
        // Remembered separately because currentDialog is replaced when the notice popup also
        // shows, and dismissPopups() must still be able to close this one.
        activityDialog = currentDialog;
        currentDialog.show();
    }

    /**
     * 展示活动弹窗和公告弹窗
     */
    public static void show(AbstractBaseActivity baseActivity) {
        // The order matters: when both popups show, currentDialog ends up as the notice and
        // activityDialog as the activity popup.
        showActivityPopup(baseActivity);
        showNoticePopup(baseActivity);
    }

    /**
     * 展示公告弹窗
     */
    public static void showNoticePopup(final AbstractBaseActivity baseActivity){
        // The callback reads the static popupPacket when the popup is handled, not when the
        // callback is created, so it clears whatever packet the field holds at that moment.
        CenterControlDialogCallback callback = new CenterControlDialogCallback(){
            @Override
            public void onPopupHandled() {
                if(popupPacket != null){
                    popupPacket.clearPopupData();
                }
            }
        };

        popupPacket = new CenterControlPopupAboutPacket("13");
        popupPacket.getActivityListBean();
        CenterControlPopupAboutModel.ActivityBean.ActivityListBean noticeBean = popupPacket.getActivityListBean();
        if(noticeBean == null || noticeBean.getContent_form() == null){
            return;
        }
        String force_flag = noticeBean.getForced_flag();
        boolean isPopupOpen = HsConfiguration.getInstance().getRuntimeConfig().getBoolean("is_common_notice_switch_open");

        // A forced flag of "1" shows the notice whatever the runtime switch says; otherwise it
        // shows only when is_common_notice_switch_open is true. For example, flag "0" with the
        // switch off returns here, while flag "1" with the switch off goes on to show.
        if ((Tool.isEmpty(force_flag) || !"1".equals(force_flag)) && !isPopupOpen) {
            return;
        }
        currentDialog = new PopupAffiche(baseActivity, noticeBean,callback);
        currentDialog.show();
    }

    /**
     * 隐藏弹窗
     */
    public static void dismissPopups(){
        if (isOperationManagerEnabled()) {
            new CenterControlPopupAboutPacket("1").send(null);
            new CenterControlPopupAboutPacket("11").send(null);
        }

        // When only the activity popup was shown, both fields point to the same dialog, so it is
        // skipped here and closed once below through currentDialog.
        if(activityDialog != null && activityDialog != currentDialog){
            activityDialog.close();
        }
        activityDialog = null;
        if(currentDialog != null){
            currentDialog.close();
        }
    }

    /**
     * 请求弹窗相关接口
     */
    public static void requestPopups(){
        if (isOperationManagerEnabled()) {
            new CenterControlPopupAboutPacket("13").send(null);
        } else {
            // When the feature is off, no request is sent and the data of all packets is cleared
            // instead.
            CenterControlPopupAboutPacket.clearAll();
        }
    }

    /**
     * 根据配置判断该功能是否开启
     * @return 开启返回true
     */
    public static boolean isOperationManagerEnabled(){
        HsConfiguration configuration = HsConfiguration.getInstance();
        return configuration.getParamConfig().getBoolean("tzyj_operation_managercenter");
    }
}
