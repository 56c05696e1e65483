/*
 * Shows alert dialogs built with HsAlertDialog.Builder, from one-button notices to two-button
 * prompts. Most public entry points compare Looper.myLooper() with the main looper. They build the
 * dialog at once on the main thread, or post the same work to a main-looper Handler otherwise.
 * Titled one-button dialogs go through showSimpleDialog into realShowSimpleDialog, which keeps at
 * most one such dialog tracked in currentDialog. The other paths build independent dialogs that
 * can stack.
 */
package com.wellebex.common.utils

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.wellebex.common.R
import com.wellebex.widget.dialog.HsAlertDialog

object AlertTools {
    /**
     * Holds the dialog last shown by realShowSimpleDialog, or null once that dialog is dismissed.
     * Dialogs from the other methods are never stored here.
     */
    private var currentDialog: HsAlertDialog? = null
    
    
    /**
     * A previous dialog that is still showing is dismissed first, so repeated calls replace it
     * rather than stack. The dismiss listener clears currentDialog only if it still points at the
     * dismissed dialog. If the old dialog's listener runs after the reassignment, the identity
     * check keeps the new reference.
     */
    private fun realShowSimpleDialog(context: Context, sTitle: CharSequence, sMessage: CharSequence, sButtonText: CharSequence, pOnClickListener: DialogInterface.OnClickListener? = null) {
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
        }
        currentDialog = HsAlertDialog.Builder(context)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton(sButtonText, pOnClickListener)
                .setOnDismissListener(DialogInterface.OnDismissListener { dialog -> if (currentDialog === dialog) currentDialog = null })
                .setCancelableOutSide(false)
                .show()
    }
    
    /**
     * This two-button builder is not tracked and has an empty dismiss listener, so an earlier
     * dialog stays up and several can stack.
     */
    private fun realShowDialog(context: Context, sTitle: CharSequence, sMessage: CharSequence, sCancelText: CharSequence = "取消", pCancelListener: DialogInterface.OnClickListener? = null, sConfirmText: CharSequence = "确定", pConfirmListener: DialogInterface.OnClickListener? = null) {
        HsAlertDialog.Builder(context)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setNegativeButton(sCancelText, pCancelListener)
                .setRightButton(sConfirmText, pConfirmListener)
                .setOnDismissListener(DialogInterface.OnDismissListener { })
                .setCancelableOutSide(false)
                .show()
    }
    
    /**
     * The left button label is fixed and gets no listener, so only a tap on the right button
     * reaches the caller.
     */
    @JvmOverloads
    @JvmStatic
    fun showConfirmDialog(context: Context, message: CharSequence, rightButtonText: CharSequence = "确定", pOnClickListener: DialogInterface.OnClickListener? = null) {
        // 如果是在主线程，则立即展示dialog
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AlertTools.realShowDialog(context, context.getText(R.string.dialog_title_waring_defalut), message, "取消", null, rightButtonText, pOnClickListener)
        } else {
            // The posted lambda captures context, message and listener and uses them only when the
            // main thread runs it, so the context must still be usable then.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { AlertTools.realShowDialog(context, context.getText(R.string.dialog_title_waring_defalut), message, "取消", null, rightButtonText, pOnClickListener) }
        }
    }

    /**
     * 显示消息带消息文字
     * 带回调
     *
     * @param context Context
     */
    @JvmOverloads
    @JvmStatic
    fun showMessageRes(context: Context, messageRes: Int, onClickListener: DialogInterface.OnClickListener? = null) {
        // 如果是在主线程，则立即展示dialog
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // This untitled OK-only dialog is not stored in currentDialog, so it neither replaces
            // nor is replaced by showSimpleDialog dialogs.
            HsAlertDialog.Builder(context)
                    .setMessage(messageRes)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .show()
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                HsAlertDialog.Builder(context)
                        .setMessage(messageRes)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .show()
            }
        }
    }

    
    /**
     * There is no looper check here, so the dialog is built on the caller's thread. The default
     * title is read from context at call time, which works because a default argument may use an
     * earlier parameter.
     */
    @JvmStatic
    @JvmOverloads
    fun showDialog(context: Context, title: CharSequence = context.getText(R.string.dialog_title_waring_defalut), message: CharSequence, leftButtonText: CharSequence = "取消", pCancelListener: DialogInterface.OnClickListener? = null, rightButtonText: CharSequence = "确定", pConfirmListener: DialogInterface.OnClickListener? = null) {
        HsAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftButtonText, pCancelListener)
                .setRightButton(rightButtonText, pConfirmListener)
                .setOnDismissListener(DialogInterface.OnDismissListener { })
                .setCancelableOutSide(false)
                .show()
    }
    
    
    /**
     * 显示消息带消息文字和按钮
     * 带回调
     *
     * @param context Context
     */
    @JvmStatic
    @JvmOverloads
    fun showTitledMessageRes(context: Context, titleId: Int = R.string.dialog_title_waring_defalut, messageId: Int, buttonTextId: Int = android.R.string.ok, onClickListener: DialogInterface.OnClickListener? = null) {
        // Resource ids are turned into text on the calling thread, and showSimpleDialog then
        // handles threading and replacement. For example, passing only context and messageId gives
        // the default warning title and the platform OK label.
        showSimpleDialog(context, context.getText(titleId), context.getText(messageId), context.getText(buttonTextId), onClickListener)
    }

    @JvmStatic
    fun showDefaultTitleMessage(context: Context, message: CharSequence, listener: DialogInterface.OnClickListener? = null) {
        showSimpleDialog(context, context.getText(R.string.dialog_title_waring_defalut), message, context.getText(android.R.string.ok), listener)
    }

    @JvmStatic
    fun showDefaultTitleMessageRes(context: Context, messageId: Int, listener: DialogInterface.OnClickListener? = null) {
        showSimpleDialog(context, context.getText(R.string.dialog_title_waring_defalut), context.getText(messageId), context.getText(android.R.string.ok), listener)
    }

    /**
     * 显示一个对话框
     * 在子线程调用会导致运行在主线程上,主线程的 Dialog 会立即显示,子线程的 Dialog 会在主线程空闲的时候显示
     *
     * @param context             Context
     * @param title               对话框标题
     * @param message             提示信息
     * @param buttonText          按钮显示内容
     * @param pOnClickListener    点击回调
     */
    @JvmStatic
    @JvmOverloads
    fun showSimpleDialog(context: Context, title: CharSequence = context.getText(R.string.dialog_title_waring_defalut), message: CharSequence, buttonText: CharSequence = context.getText(android.R.string.ok), pOnClickListener: DialogInterface.OnClickListener? = null) {
        // 如果是在主线程，则立即展示dialog
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // On the main thread the dialog shows immediately and dismisses whatever dialog
            // currentDialog still tracks.
            AlertTools.realShowSimpleDialog(context, title, message, buttonText, pOnClickListener)
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            // The title and button text were already resolved on the caller's thread, so only the
            // dialog building waits for the main looper.
            mainHandler.post { AlertTools.realShowSimpleDialog(context, title, message, buttonText, pOnClickListener) }
        }
    }
    
    /**
     * 显示消息带消息文字
     * 带回调
     *
     * @param context Context
     */
    @JvmStatic
    @JvmOverloads
    fun showMessage(context: Context, message: CharSequence, clickListener: DialogInterface.OnClickListener? = null) {
        // 如果是在主线程，则立即展示dialog
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // This works like showMessageRes but takes literal text, and it is not tracked by
            // currentDialog either.
            HsAlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .show()
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                HsAlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .show()
            }
        }
    }
}
