/*
 * Rescales the density of a Context's resources so that layouts keep the size they would have at
 * the display's native width, and it pins the font scale to 1. applyDensityScale gets the native
 * width from getPhysicalWidth and the startup density from getInitialDensity, then writes both
 * into the resource Configuration. getPhysicalWidth finds the default mode by parsing the
 * Display's text form. The only state is the marker string read during that parse.
 */
package com.wellebex.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.annotation.RequiresApi
import java.math.BigDecimal
import java.math.RoundingMode

object DisplayUtil {
    private val TAG = DisplayUtil::class.java.simpleName
    private var modeMarker = "defaultMode"

    /**
     * Runs only above API 23, which also meets the API 23 requirement of getPhysicalWidth; on
     * older releases the resources are left untouched.
     */
    fun applyDensityScale(context: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val config = context.resources.configuration
            val physicalWidth = getPhysicalWidth(context)
            val metricsWidth = context.resources.displayMetrics.widthPixels
            val initialDensity = getInitialDensity()
            if (initialDensity <= 0) {
                // The initial density is unavailable, so densityDpi stays as it is.
            } else if (physicalWidth == metricsWidth) {
                config.densityDpi = initialDensity // 还原设定分辨率下的DPI
            } else {
                val sWidth = metricsWidth.toFloat()
                val ratio = BigDecimal((sWidth / physicalWidth).toDouble())
                // The width ratio is rounded to two decimals before scaling: 1080 px shown on a
                // 1440 px panel gives 0.75, so an initial density of 560 becomes 420.
                val scale = ratio.setScale(2, RoundingMode.HALF_UP).toFloat()
                config.densityDpi = (initialDensity * scale).toInt()
            }
            // Resetting fontScale makes text size follow only the density set above, not the
            // user's font size setting.
            if (config.fontScale != 1f) {
                config.fontScale = 1f
            }
            // Nothing takes effect until this call pushes the edited configuration back into the
            // same Resources.
            context.resources.updateConfiguration(
                config,
                context.resources.displayMetrics
            )
        }
    }

    @SuppressLint("PrivateApi")
    private fun getInitialDensity(): Int {
        // Reads the default display's initial density through reflection on hidden window manager
        // classes; getWindowManagerService is static, so the receiver passed to invoke is ignored.
        // Any failure, such as a missing class or method, yields -1, which applyDensityScale
        // treats as unavailable.
        try {
            val wmg = Class.forName("android.view.WindowManagerGlobal")
            val getWMS = wmg.getMethod("getWindowManagerService")
            getWMS.isAccessible = true
            val wms = getWMS.invoke(wmg)
            val getDensity = wms.javaClass.getMethod(
                "getInitialDisplayDensity",
                Int::class.javaPrimitiveType
            )
            getDensity.isAccessible = true
            return getDensity.invoke(wms, Display.DEFAULT_DISPLAY) as Int
        } catch (e: Exception) {
        }
        return -1
    }

    @SuppressLint("PrivateApi")
    private fun getDefaultDensity(): Int {
        try {
            val wmg = Class.forName("android.view.WindowManagerGlobal")
            val getWMS = wmg.getMethod("getWindowManagerService")
            getWMS.isAccessible = true
            val wms = getWMS.invoke(wmg)
            val getDensity = wms.javaClass.getMethod(
                "getInitialDisplayDensity",
                Int::class.javaPrimitiveType
            )
            getDensity.isAccessible = true
            return getDensity.invoke(wms, Display.DEFAULT_DISPLAY) as Int
        } catch (e: Exception) {
        }
        return -1
    }

    @RequiresApi(23)
    fun getPhysicalWidth(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        val supportedModes = display.supportedModes
        val displayMetrics = DisplayMetrics()
        display.getRealMetrics(displayMetrics)
        if (supportedModes.isNotEmpty()) {
            // 从 Display 的描述文本中解析 defaultMode 对应的模式编号
            val des = display.toString()
            // Expects text like "defaultMode 1, ...". It takes the text from the marker up to the
            // next comma and strips spaces, which gives 1. Missing or non-numeric text there
            // falls back to the current mode.
            var pos = des.indexOf(modeMarker) + modeMarker.length
            // indexOf gives -1 when the marker is absent, so pos falls one below the marker length
            // and fromMarker becomes empty.
            val fromMarker = if (pos >= modeMarker.length) des.substring(pos - modeMarker.length) else ""
            pos = fromMarker.indexOf(",")
            // The comma must lie past the marker itself; otherwise intStr stays empty and
            // toIntOrNull yields null, which matches no mode.
            val intStr = if (pos >= modeMarker.length) fromMarker.substring(modeMarker.length, pos) else ""
            val defaultModeValue = intStr.replace(" ", "").toIntOrNull()
            for (mode in supportedModes) {
                if (mode.modeId == defaultModeValue) {
                    return mode.physicalWidth
                }
            }
        }
        // Reached when the display lists no modes or none has the parsed ID, so the current mode's
        // width is used instead.
        val mode = display.mode
        return mode.physicalWidth
    }
}
