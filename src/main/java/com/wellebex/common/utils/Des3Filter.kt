package com.wellebex.common.utils

import android.util.Base64

/**
 * Text form of [Des3]: the UTF-8 bytes are 3DES-encrypted and given as Base64, which breaks
 * lines every 76 characters (callers drop the line breaks).
 */
class Des3Filter {
    companion object {
        @JvmStatic
        fun encrypt(text: String): String {
            val encrypted = Des3.encrypt(text.toByteArray(Charsets.UTF_8)) ?: return ""
            return Base64.encodeToString(encrypted, Base64.DEFAULT)
        }
    }
}
