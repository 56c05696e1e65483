/*
 * Base for control-center popup dialogs: the constructor stores the context, the activity entry
 * and the callback, onCreate drops the title bar before the subclass builds its views, and the two
 * ways of hiding differ only in whether the callback fires.
 */
package com.wellebex.business.center.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.wellebex.business.R;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;

/**
 * 控制中心弹窗：显示一条活动 / 公告（bean）。用户关闭（dismiss）时回调 onPopupHandled；
 * close 只收起弹窗，数据留待再次显示。
 */
public abstract class CenterControlDialog extends Dialog {
    protected Context context;
    protected CenterControlPopupAboutModel.ActivityBean.ActivityListBean bean;
    private final CenterControlDialogCallback callback;

    public CenterControlDialog(Context context, CenterControlPopupAboutModel.ActivityBean.ActivityListBean bean, CenterControlDialogCallback callback) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        this.bean = bean;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initViews();
    }

    public abstract void initViews();

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback is optional; with null, dismiss behaves just like close.
        if (callback != null) {
            callback.onPopupHandled();
        }
    }

    public void close() {
        super.dismiss();
    }
}
