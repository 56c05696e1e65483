package com.wellebex.common.utils;

import java.lang.reflect.Field;

/** Values the build writes into a package's BuildConfig class. */
public class SystemUtil {

    /** The field's value as text, or null when the class or field does not exist. */
    public static String getBuildConfigValue(String packageName, String fieldName) {
        try {
            Field field = Class.forName(packageName + ".BuildConfig").getField(fieldName);
            Object value = field.get(null);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
