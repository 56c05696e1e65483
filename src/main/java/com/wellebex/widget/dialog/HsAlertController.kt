/*
 * Binds the content of a custom alert dialog. AlertParams gathers the settings and apply copies
 * them into the controller. show then picks a day or night layout, sets it on the dialog and binds
 * title, message and buttons in that order from the window's views. Each setter stores its value
 * and, once the matching view is bound, updates that view too, so setters work before and after
 * show. With a null window nothing is bound.
 */
package com.wellebex.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ScrollView
import android.widget.TextView
import com.wellebex.widget.R

class HsAlertController(mDialog: HsAlertDialog, mWindow: Window?) {
    private var layoutId: Int = 0
    private var bottomlayoutId: Int = 0
    /**
     * Set only by AlertParams.apply; bindButtons needs it for the two-button layout, so showing
     * such a dialog before apply throws.
     */
    private lateinit var inflater: LayoutInflater
    private val dialog: HsAlertDialog = mDialog
    private val window: Window? = mWindow
    private var nightMode = false
    private var icon: Drawable? = null
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var singleButtonText: CharSequence? = null
    private var leftButtonText: CharSequence? = null
    private var rightButtonText: CharSequence? = null
    private var scrollView: ScrollView? = null
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var singleButtonView: TextView? = null
    private var leftButtonView: TextView? = null
    private var rightButtonView: TextView? = null
    private var singleListener: DialogInterface.OnClickListener? = null
    private var leftListener: DialogInterface.OnClickListener? = null
    private var rightListener: DialogInterface.OnClickListener? = null
    private var gravity = Gravity.CENTER

    fun show() {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        chooseLayouts()
        dialog.setContentView(layoutId)

        bindTitle()
    }

    private fun chooseLayouts() {
        if (nightMode) {
            layoutId = R.layout.dialog_hs_alert_night
            bottomlayoutId = R.layout.dialog_hs_alert_bottom_night
        } else {
            layoutId = R.layout.dialog_hs_alert_day
            bottomlayoutId = R.layout.dialog_hs_alert_bottom_day
        }
    }

    private fun bindTitle() {
        window ?: return
        val titleView = window.findViewById<TextView>(R.id.hs_alert_dialog_title)!!
        // The title row stays visible when only an icon is given, and the icon is drawn left of
        // the text.
        if (TextUtils.isEmpty(title) && icon == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
        this.titleView = titleView
        // 绑定 消息数据
        bindMessage()
        // 绑定 按钮 数据
        bindButtons()
    }

    private fun bindMessage() {
        window ?: return

        scrollView = window.findViewById(R.id.dialog_trade_alert_scroll_view)
        // 禁止获取焦点
        scrollView?.isFocusable = false
        val messageView = window.findViewById<TextView>(R.id.dialog_trade_alert_message)!!
        if (message != null) {
            messageView.text = message
            messageView.gravity = gravity
            if (message is SpannableString
                || message is SpannableStringBuilder
            ) {
                //设置可点击链接的时候, 需要设置LinkMovementMethod
                messageView.movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            // With no message, both the text and its scroll container are hidden, leaving only the
            // title and the buttons.
            messageView.visibility = View.GONE
            scrollView?.visibility = View.GONE
        }
        this.messageView = messageView
    }

    private fun bindButtons() {
        window ?: return

        // Single-button mode is used only when both left and right texts are empty; the single
        // button then falls back to the default text and, with no listener, just dismisses.
        if (TextUtils.isEmpty(leftButtonText) && TextUtils.isEmpty(rightButtonText)) {
            val button = window.findViewById<TextView>(R.id.dialog_trade_alert_bottom)!!
            if (TextUtils.isEmpty(singleButtonText)) {
                singleButtonText = "确定"
            }
            button.text = singleButtonText
            button.setOnClickListener {
                singleListener?.onClick(dialog, DialogInterface.BUTTON_NEUTRAL)
                    ?: dialog.dismiss()
            }
            singleButtonView = button
        } else {
            if (TextUtils.isEmpty(leftButtonText)) {
                leftButtonText = "确定"
            }
            // An empty right slot takes the positive (single-slot) button, so negative + positive
            // show side by side.
            if (TextUtils.isEmpty(rightButtonText)) {
                // Example: setButtons("Delete", del, null, null) plus setSingleButton("OK", ok)
                // shows Delete on the left and OK on the right, wired to ok. Without a single
                // button, the right side shows the default cancel text and dismisses.
                rightButtonText = if (TextUtils.isEmpty(singleButtonText)) "取消" else singleButtonText
                rightListener = rightListener ?: singleListener
            }

            val buttonRoot = window.findViewById<ViewGroup>(R.id.dialog_trade_alert_bottom_root)!!
            // 删除全部 root 视图
            buttonRoot.removeAllViews()
            // 加装并绑定 底部布局
            inflater.inflate(bottomlayoutId, buttonRoot)

            val leftButton = window.findViewById<TextView>(R.id.dialog_trade_alert_bottom_left)!!
            leftButton.text = leftButtonText
            leftButton.setOnClickListener {
                if (leftListener == null) {
                    dialog.dismiss()
                } else {
                    // Left dispatches BUTTON_POSITIVE and right dispatches BUTTON_NEGATIVE. A
                    // button without a listener dismisses the dialog itself; with a listener,
                    // dismissing is left to the listener.
                    leftListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            leftButtonView = leftButton

            val rightButton =
                window.findViewById<TextView>(R.id.dialog_trade_alert_bottom_right)!!
            rightButton.text = rightButtonText
            rightButton.setOnClickListener {
                if (rightListener == null) {
                    dialog.dismiss()
                } else {
                    rightListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
            rightButtonView = rightButton
        }
    }

    fun setIcon(icon: Drawable?) {
        this.icon = icon
        // The icon reaches the bound view only when a title is set; passing null leaves the view's
        // current drawable in place.
        if (title != null && icon != null && titleView != null) {
            titleView!!.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
        if (titleView != null) {
            // Unlike bindTitle, an icon alone does not keep the title row visible here.
            if (TextUtils.isEmpty(this.title)) {
                titleView!!.visibility = View.GONE
            } else {
                titleView!!.visibility = View.VISIBLE
                titleView!!.text = this.title
            }
        }
    }

    fun setMessage(message: CharSequence?) {
        setMessageAndGravity(message, gravity)
    }


    fun setMessageAndGravity(message: CharSequence?, gravity: Int) {
        this.message = message
        this.gravity = gravity
        // Only text and gravity change. Visibility and link handling stay as bindMessage left
        // them, so a message set after show, when none was set before, stays hidden.
        if (messageView != null) {
            messageView!!.text = this.message
            messageView!!.gravity = this.gravity
        }
    }

    fun setSingleButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) {
        this.singleButtonText = text
        this.singleListener = listener
        // After show, the dialog cannot switch between one and two buttons; this updates the
        // single button only if that mode was chosen.
        if (singleButtonView != null) {
            singleButtonView!!.text = text
            singleButtonView!!.setOnClickListener {
                if (singleListener == null) {
                    dialog.dismiss()
                } else {
                    singleListener?.onClick(dialog, DialogInterface.BUTTON_NEUTRAL)
                }
            }
        }
    }

    fun setButtons(
        leftButtonText: CharSequence?, leftListener: DialogInterface.OnClickListener?,
        rightButtonText: CharSequence?, rightListener: DialogInterface.OnClickListener?
    ) {
        this.leftButtonText = leftButtonText
        this.leftListener = leftListener
        // Both slots are overwritten, even with null. The click handlers read the listener fields
        // on each click, so a later call changes what an already-bound button does.
        if (leftButtonView != null) {
            leftButtonView!!.text = this.leftButtonText
            leftButtonView!!.setOnClickListener {
                if (this.leftListener == null) {
                    dialog.dismiss()
                } else {
                    this.leftListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
        }
        this.rightButtonText = rightButtonText
        this.rightListener = rightListener
        if (rightButtonView != null) {
            rightButtonView!!.text = this.rightButtonText
            rightButtonView!!.setOnClickListener {
                if (this.rightListener == null) {
                    dialog.dismiss()
                } else {
                    this.rightListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
        }
    }

    /**
     * Collects dialog settings before a controller shows them; apply passes on only the inflater,
     * night mode, icon, title, message, gravity and button settings.
     */
    class AlertParams(mContext: Context) {
        var nightMode: Boolean = false
        val context: Context = mContext
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        var gravity = Gravity.CENTER
        var cancelable = true
        var canceledOnTouchOutside = true
        var icon: Drawable? = null
        var title: CharSequence? = null
        var message: CharSequence? = null
        var singleButtonText: CharSequence? = null
        var singleListener: DialogInterface.OnClickListener? = null
        var leftButtonText: CharSequence? = null
        var leftListener: DialogInterface.OnClickListener? = null
        var rightButtonText: CharSequence? = null
        var rightListener: DialogInterface.OnClickListener? = null

        var onCancelListener: DialogInterface.OnCancelListener? = null
        var onDismissListener: DialogInterface.OnDismissListener? = null
        var onKeyListener: DialogInterface.OnKeyListener? = null

        /**
         * Call before show(), since chooseLayouts reads nightMode and bindButtons reads the
         * inflater. Icon, title, message and the single button are copied only when set, but
         * setButtons always runs, so null left or right values replace the controller's.
         */
        fun apply(dialog: HsAlertController) {
            dialog.inflater = this.inflater
            dialog.nightMode = this.nightMode

            if (this.icon != null) {
                dialog.setIcon(this.icon)
            }
            if (this.title != null) {
                dialog.setTitle(this.title)
            }
            if (this.message != null) {
                dialog.setMessageAndGravity(this.message, this.gravity)
            }
            if (this.singleButtonText != null || this.singleListener != null) {
                dialog.setSingleButton(this.singleButtonText, this.singleListener)
            }

            dialog.setButtons(
                leftButtonText, leftListener,
                rightButtonText, rightListener
            )
        }
    }
}
