/*
 * Fetches one popup type from the operation center and caches the reply in a static map shared by
 * every instance, keyed by type. send starts the request; on a successful reply keep parses it,
 * stores or removes that type's list and may raise needShow, then the optional handler gets
 * message 0. Readers take the first entry with getActivityListBean and call clearPopupData once it
 * is handled.
 */
package com.wellebex.business.center.dialog.data;

import android.os.Handler;

import com.wellebex.business.callback.FailureCallback;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.center.dialog.utils.GsonHelper;
import com.wellebex.common.utils.HsLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 一类控制中心弹窗（activity_types，如 "11" 活动、"13" 公告）的请求与应答。应答中的活动按类型保存，
 * 有内容时置 needShow，主页面获得焦点时据此弹出。
 */
public class CenterControlPopupAboutPacket {
    /** 有新的弹窗内容待显示 */
    public static volatile boolean needShow = false;

    /**
     * Static and shared by all instances, so every access locks the map itself.
     */
    private static final Map<String, List<CenterControlPopupAboutModel.ActivityBean.ActivityListBean>> popups = new HashMap<>();

    private final String popupType;

    public CenterControlPopupAboutPacket(String popupType) {
        this.popupType = popupType;
    }

    /** 请求该类弹窗；应答保存后通知 handler（可为 null） */
    public void send(final Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("activity_types", popupType);
        ControlToolUtils.requestActivity(params, new FailureCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply stores nothing and skips the handler; super.onResponse runs in
                // both cases.
                if (response.isSuccessful()) {
                    keep(response.body().string());
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
                super.onResponse(call, response);
            }
        });
    }

    private void keep(String json) {
        CenterControlPopupAboutModel model;
        // Parse failures are logged and swallowed, so a malformed reply leaves earlier data
        // untouched.
        try {
            model = GsonHelper.getInstance().fromJson(json, CenterControlPopupAboutModel.class);
        } catch (RuntimeException e) {
            HsLog.error("bad popup reply: " + e.getMessage());
            return;
        }
        // A missing error_no is accepted; any value other than "0" counts as failure.
        if (model == null || model.getActivity() == null
                || (model.getError_no() != null && !"0".equals(model.getError_no()))) {
            return;
        }
        for (CenterControlPopupAboutModel.ActivityBean activity : model.getActivity()) {
            if (popupType.equals(activity.getActivity_type())) {
                synchronized (popups) {
                    // An empty list for this type withdraws the stored popup; needShow keeps its
                    // current value.
                    if (activity.getActivity_list() == null || activity.getActivity_list().isEmpty()) {
                        popups.remove(popupType);
                    } else {
                        popups.put(popupType, activity.getActivity_list());
                        // Raised only when something is stored; clearAll is the only place in this
                        // file that lowers it.
                        needShow = true;
                    }
                }
            }
        }
    }

    /** 该类弹窗当前要显示的一条，没有时为 null */
    public CenterControlPopupAboutModel.ActivityBean.ActivityListBean getActivityListBean() {
        synchronized (popups) {
            List<CenterControlPopupAboutModel.ActivityBean.ActivityListBean> list = popups.get(popupType);
            // Only the first entry is offered: a stored list of three yields element 0 until
            // clearPopupData drops the whole list.
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    /** 用户已处理该类弹窗，不再显示 */
    public void clearPopupData() {
        synchronized (popups) {
            popups.remove(popupType);
        }
    }

    public static void clearAll() {
        synchronized (popups) {
            popups.clear();
        }
        // Reset outside the lock; needShow is volatile, so other threads see the change.
        needShow = false;
    }
}
