/*
 * Shows short text messages as toasts while keeping only the latest one pending: each makeText
 * cancels the toast made before it and stores the new wrapper in a companion field. createToast
 * picks the toast's look by platform version, and HsToast only forwards text and show calls to the
 * wrapped Toast.
 */
package com.wellebex.widget.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import com.wellebex.widget.R

class HsToast private constructor(
    private val toast: Toast
) {
    companion object {

        const val LENGTH_SHORT = 0
        const val LENGTH_LONG = 1

        private var current: HsToast? = null

        @JvmStatic
        fun makeText(context: Context, @StringRes resId: Int, @IntRange(from = 0, to = 1) duration: Int): HsToast {
            return makeText(context, context.getString(resId), duration)
        }

        @JvmStatic
        fun makeText(context: Context, text: CharSequence, @IntRange(from = 0, to = 1) duration: Int): HsToast {
            // Cancelling first drops a toast still queued or showing, so rapid calls show only the
            // newest text.
            current?.toast?.cancel()
            // The application context keeps the stored toast from holding on to an activity.
            current = HsToast(createToast(context.applicationContext)).apply {
                setText(text)
                toast.duration = duration
            }
            return current as HsToast
        }

        @JvmStatic
        @SuppressLint("ShowToast")
        private fun createToast(context: Context): Toast {
            var toast: Toast
            // Up to Android 10 the custom layout is used, placed 180 dp above the bottom, e.g.
            // density 2.0 gives a 360 px offset; newer versions use the stock toast, whose text is
            // set afterwards.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                val toastView = LayoutInflater.from(context).inflate(R.layout.hs_toast_layout, null)
                toast = Toast(context)
                toast.view = toastView
                toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, (context.resources.displayMetrics.density * 180).toInt())
            } else {
                toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            }
            return toast
        }
    }
    fun setText(resId: Int) {
        toast.setText(resId)
    }
    fun setText(text: CharSequence?) {
        toast.setText(text)
    }
    fun show() {
        toast.show()
    }
}
