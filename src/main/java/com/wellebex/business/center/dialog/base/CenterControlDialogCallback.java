/*
 * Single hook that CenterControlDialog.dismiss calls after hiding the popup.
 */
package com.wellebex.business.center.dialog.base;

/**
 * 用户处理完（关闭或点击）控制中心弹窗时回调。
 */
public interface CenterControlDialogCallback {
    void onPopupHandled();
}
