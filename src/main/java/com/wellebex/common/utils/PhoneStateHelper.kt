/*
 * Looks up a phone number and a device identifier and keeps each in an in-memory cache for the
 * life of the process. getDeviceId prefers a UUID derived from ANDROID_ID when both the target and
 * the running release are Android 10 or later, and otherwise the IMEI or device ID from
 * TelephonyManager. If neither gives a value, it takes the raw Android ID, then a random UUID.
 * getAndroidIdUuid can fall back to a UUID built from Build fields and the serial. Permission
 * checks come before the telephony reads, and a missing permission or a thrown exception leads to
 * the next fallback rather than an error.
 */
package com.wellebex.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.core.app.ActivityCompat
import java.nio.charset.Charset
import java.util.UUID

object PhoneStateHelper {


    /**
     * Holds the last looked-up number. An empty string is stored when permission is missing or the
     * read fails, and because empty counts as not cached, the next call tries again.
     */
    private var phoneNumberCache: String? = null

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getPhoneNumber(ctx: Context): String {
        var result = phoneNumberCache ?: ""
        if (result.isEmpty()) {
            // Either READ_PHONE_NUMBERS or READ_PHONE_STATE is enough; the lookup is skipped only
            // when both are denied.
            if (ActivityCompat.checkSelfPermission(
                    ctx, Manifest.permission.READ_PHONE_NUMBERS
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    ctx, Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 缺少权限，返回空
            } else {
                // A null number or a thrown exception both become an empty string through orEmpty.
                result = try {
                    getTelephonyManager(ctx)?.line1Number
                } catch (e: Exception) {
                    null
                }.orEmpty()
            }
            phoneNumberCache = result
        }
        return phoneNumberCache ?: ""
    }

    /**
     * Works like phoneNumberCache: null or empty means the ID must be built again.
     */
    private var deviceIdCache: String? = null

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceId(context: Context): String {
        if (deviceIdCache.isNullOrEmpty()) {
            deviceIdCache = loadStoredDeviceId(context).orEmpty()
            if (deviceIdCache.isNullOrEmpty()) {
                var deviceId: String? = ""
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // 目标版本与运行版本均为 Android 10 及以上时，使用 ANDROID_ID 生成的 UUID
                    if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        deviceId = getAndroidIdUuid(context)
                    } else {
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                deviceId = telephonyManager.deviceId
                            } else {
                                deviceId = telephonyManager.imei
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                // Also reached without READ_PHONE_STATE, so the fallback below applies whenever no
                // telephony ID was found.
                if (deviceId.isNullOrEmpty()) {
                    val androidId = Settings.System.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    deviceId = if (androidId.isNullOrEmpty()) {
                        generateUuid(
                            compress = false
                        )
                    } else {
                        androidId
                    }
                }
                deviceIdCache = deviceId
            }
        }
        return deviceIdCache ?: ""
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidIdUuid(context: Context): String {
        var deviceId: String? = null
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // An empty Android ID, or one equal to the literal shown, is skipped. Any other is turned
        // into a name-based (version 3) UUID from its UTF-8 bytes, so the same Android ID always
        // maps to the same UUID.
        if (!Tool.isEmpty(androidId) && "9774d56d682e549c" != androidId) {
            try {
                val uuid = UUID.nameUUIDFromBytes(
                    androidId.toByteArray(Charset.forName("utf8"))
                )
                deviceId = uuid.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (Tool.isEmpty(deviceId)) {
            deviceId = buildFallbackDeviceId(context)
        }
        return if (Tool.isEmpty(deviceId)) {
            UUID.randomUUID().toString()
        } else {
            deviceId ?: ""
        }
    }

    /**
     * 通过板子输入的信息拼接一个deviceId
     */
    @SuppressLint("HardwareIds")
    private fun buildFallbackDeviceId(context: Context): String {
        // Each Build field adds the last digit of its length: a MODEL of "Pixel 7" (7 characters)
        // adds 7, and a BRAND of 12 characters adds 2. CPU_ABI counts as 0 when null.
        var shortDeviceId = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                (Build.CPU_ABI?.length ?: 0) % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10 //13 digits
        var serial = "unknown"
        // Android 10 及以下尝试使用 serial 号
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                serial =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (ActivityCompat.checkSelfPermission(
                                context,
                                Manifest.permission.READ_PHONE_STATE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) ""
                        else Build.getSerial()
                    } else {
                        Build.SERIAL
                    }

                // The two string hashes are 32-bit and are sign-extended to fill the UUID's high
                // and low 64-bit halves, so the result depends only on the Build fields and the
                // serial.
                return UUID(
                    shortDeviceId.hashCode().toLong(),
                    serial.hashCode().toLong()
                ).toString()
            } catch (e: Exception) {
                // A thrown exception swaps in the fixed text "serial", and the UUID below is built
                // from it instead.
                serial = "serial"
            }
        }
        return UUID(
            shortDeviceId.hashCode().toLong(),
            serial.hashCode().toLong()
        ).toString()
    }


    private fun loadStoredDeviceId(@Suppress("UNUSED_PARAMETER") ctx: Context): String? {
        return null
    }

    private fun generateUuid(compress: Boolean): String {
        val rawUuid = UUID.randomUUID().toString()
        return if (compress) compressUuid(rawUuid) else rawUuid
    }

    /**
     * Expects a 36-character canonical UUID. Removing the dashes leaves 32 hex digits, or 16
     * bytes, which URL-safe Base64 without padding or line breaks turns into 22 characters.
     */
    private fun compressUuid(rawUuid: String): String {
        val data = rawUuid.replace("-", "")
        val bytes = hexToBytes(data)
        return String(Base64.encode(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
    }

    private fun hexToBytes(hex: String?): ByteArray {
        if (hex.isNullOrEmpty()) {
            return ByteArray(0)
        }
        val encoded = hex.toByteArray()
        // Each byte takes two characters, so an odd trailing character is dropped. For example,
        // "a1" gives high 10 and low 1, that is 0xA1, stored as the signed byte -95.
        val result = ByteArray(encoded.size shr 1)
        for (i in result.indices) {
            val high = hexDigitValue(encoded[i shl 1].toInt())
            val low = hexDigitValue(encoded[(i shl 1) + 1].toInt())
            result[i] = ((high shl 4) or low).toByte()
        }
        return result
    }

    private fun hexDigitValue(value: Int): Int {
        // Maps only digits and lowercase a to f to 0 through 15, the form UUID.toString produces.
        return if (value <= '9'.code) value - '0'.code else value - 'a'.code + 10
    }

    private fun getTelephonyManager(ctx: Context): TelephonyManager? {
        return ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
