package com.wellebex.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks plug-in classes up by name, so optional modules are reached without a compile-time
 * reference; classes found once are kept.
 */
public class ClassManager {

    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        Class<?> cls = CLASSES.get(className);
        if (cls == null) {
            cls = Class.forName(className, true, ClassManager.class.getClassLoader());
            CLASSES.put(className, cls);
        }
        return cls;
    }
}
