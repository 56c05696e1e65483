/*
 * Builds a skinnable alert dialog and configures it step by step. Builder gathers icon, title,
 * message with optional gravity, a single button plus a left and a right button, listeners and
 * cancel flags into an HsAlertController.AlertParams. create() makes the dialog, hands those
 * params to its controller, then applies the cancel, dismiss and key settings on the dialog
 * itself. Each constructor builds the controller from the dialog and its window, and onCreate
 * calls controller.show() after the base setup, so the controller's content is in place before the
 * dialog first appears.
 */
package com.wellebex.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.wellebex.widget.R
import com.wellebex.winner.skin_module.SkinManager

/**
 * Instances come from Builder, which as a nested class can reach the protected constructors.
 */
class HsAlertDialog : AppCompatDialog {
    /**
     * Assigned in every constructor; Builder.create feeds it params and setMessage forwards to it,
     * so it exists before onCreate runs.
     */
    private var controller: HsAlertController

    protected constructor(
        context: Context,
        themeId: Int = R.style.HsAlertDialog
    ) : super(context, themeId) {
        // The window comes from the already constructed dialog, so the controller can only be made
        // after the super call.
        controller = HsAlertController(this, window)
    }

    protected constructor(
        context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, R.style.HsAlertDialog) {
        // Cancelable and cancel listener are applied before the controller exists; unlike
        // Builder.create, this path leaves touch-outside cancelling at the dialog's default.
        setCancelable(cancelable)
        setOnCancelListener(cancelListener)
        controller = HsAlertController(this, window)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate, which the dialog triggers on its first show().
        controller.show()
    }

    /**
     * Changes the message after create(), going straight to the controller instead of through the
     * builder's params.
     */
    fun setMessage(message: CharSequence?) {
        controller.setMessage(message)
    }

    class Builder(context: Context) {
        /**
         * Holds every setting until create(); each setter overwrites its field, so the last call
         * for a slot wins.
         */
        private val params: HsAlertController.AlertParams = HsAlertController.AlertParams(context)

        init {
            // Night mode is set only while skinning is enabled: the skin name "night" gives true
            // and any other name false, while with skinning off the AlertParams default stays. The
            // skin is read once here, so a later skin change does not reach this builder.
            SkinManager.getInstance().let {
                if (it.isSkinEnabled()) {
                    params.nightMode = SkinManager.getInstance().getCurrentSkinName() == "night"
                }
            }
        }

        fun setIcon(icon: Drawable?): Builder {
            params.icon = icon
            return this
        }

        fun setIcon(
            @DrawableRes iconId: Int
        ): Builder {
            params.icon = ContextCompat.getDrawable(params.context, iconId)
            return this
        }

        fun setTitle(title: CharSequence?): Builder {
            params.title = title
            return this
        }

        fun setTitle(
            @StringRes titleId: Int
        ): Builder {
            params.title = params.context.getText(titleId)
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            params.message = message
            return this
        }

        fun setMessage(@StringRes messageId: Int): Builder {
            params.message = params.context.getText(messageId)
            return this
        }

        /**
         * Gravity is stored alongside the message; the overloads without gravity leave an earlier
         * gravity in place.
         */
        fun setMessage(
            @StringRes messageId: Int,
            gravity: Int
        ): Builder {
            params.message = params.context.getText(messageId)
            params.gravity = gravity
            return this
        }

        fun setMessage(
            message: CharSequence?,
            gravity: Int
        ): Builder {
            params.message = message
            params.gravity = gravity
            return this
        }

        /**
         * The positive button fills the single-button slot, which is separate from the left and
         * right slots, so calling this and setNegativeButton sets both.
         */
        @JvmOverloads
        fun setPositiveButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            params.singleButtonText = params.context.getText(textId)
            params.singleListener = listener
            return this
        }

        @JvmOverloads
        fun setPositiveButton(
            text: CharSequence?,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            params.singleButtonText = text
            params.singleListener = listener
            return this
        }

        @JvmOverloads
        fun setNegativeButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            params.leftButtonText = params.context.getText(textId)
            params.leftListener = listener

            return this
        }

        @JvmOverloads
        fun setNegativeButton(
            text: CharSequence?,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            params.leftButtonText = text
            params.leftListener = listener
            return this
        }

        /**
         * Neutral shares the left slot with setNegativeButton, so whichever of the two is called
         * last wins.
         */
        @JvmOverloads
        fun setNeutralButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            return setNegativeButton(textId, listener)
        }

        @JvmOverloads
        fun setNeutralButton(
            text: CharSequence?,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            return setNegativeButton(text, listener)
        }

        @JvmOverloads
        fun setRightButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            // The right button pairs with the negative (left) one; setHelpButton shares its slot.
            params.rightButtonText = params.context.getText(textId)
            params.rightListener = listener
            return this
        }

        @JvmOverloads
        fun setRightButton(
            text: CharSequence?,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            params.rightButtonText = text
            params.rightListener = listener
            return this
        }

        @JvmOverloads
        fun setHelpButton(
            @StringRes textId: Int,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            // Shares the right slot with setRightButton, so whichever of the two is called last
            // wins.
            return setRightButton(textId, listener)
        }

        @JvmOverloads
        fun setHelpButton(
            text: CharSequence?,
            listener: DialogInterface.OnClickListener? = null
        ): Builder {
            return setRightButton(text, listener)
        }

        /**
         * Only stored here; create() attaches it even when null, which clears any cancel listener
         * on the dialog.
         */
        fun setOnCancelListener2(onCancelListener: DialogInterface.OnCancelListener?): Builder {
            params.onCancelListener = onCancelListener
            return this
        }

        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): Builder {
            params.onDismissListener = onDismissListener
            return this
        }

        fun setOnKeyListener(onKeyListener: DialogInterface.OnKeyListener?): Builder {
            params.onKeyListener = onKeyListener
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            params.cancelable = cancelable
            return this
        }

        /**
         * Has effect only together with setCancelable(true), as create() skips it otherwise.
         */
        fun setCancelableOutSide(canceledOnTouchOutside: Boolean): Builder {
            params.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun create(): HsAlertDialog {
            val dialog = HsAlertDialog(params.context)
            params.apply(dialog.controller)
            // Cancelable is set first because Dialog.setCanceledOnTouchOutside(true) also makes a
            // dialog cancelable; with cancelable false and outside true the dialog here stays
            // non-cancelable.
            dialog.setCancelable(params.cancelable)
            // Touch-outside cancelling applies only to cancelable dialogs; otherwise the dialog
            // keeps its own default.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            }
            // Cancel and dismiss listeners are set even when null, whereas the key listener is set
            // only when one was given.
            dialog.setOnCancelListener(params.onCancelListener)
            dialog.setOnDismissListener(params.onDismissListener)
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener)
            }
            return dialog
        }

        fun show(): HsAlertDialog {
            // Each call builds a fresh dialog from the current params, so calling show() twice
            // opens two dialogs.
            return create().apply {
                show()
            }
        }

    }
}
