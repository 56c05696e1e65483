/*
 * Shows an HsToast from any thread. On the main thread it is shown at once; otherwise the same
 * call is posted to the main looper, so the toast is always created and shown there. The two
 * methods differ only in taking text or a string resource, and both default to
 * HsToast.LENGTH_SHORT.
 */
package com.wellebex.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.wellebex.widget.toast.HsToast
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ToastTools {
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: CharSequence, duration: Int = HsToast.LENGTH_SHORT) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HsToast.Companion.makeText(context, message, duration).show()
        } else {
            // Each call from a background thread creates a new Handler, and the context is held
            // until the posted block runs.
            Handler(Looper.getMainLooper()).post {
                HsToast.Companion.makeText(
                    context, message, duration
                ).show()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showResToast(context: Context, resId: Int, duration: Int = HsToast.LENGTH_SHORT) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HsToast.Companion.makeText(context, resId, duration).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                HsToast.Companion.makeText(
                    context, resId, duration
                ).show()
            }
        }
    }
}
