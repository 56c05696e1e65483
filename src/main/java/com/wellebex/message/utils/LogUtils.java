/*
 * Lazily created singleton whose only work is stamping log lines with the current time; the holder
 * class delays building the instance until getInstance first runs.
 */
package com.wellebex.message.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类,单例模式
 */
public class LogUtils {

    public static LogUtils getInstance() {
        return LogUtilsHolder.INSTANCE;
    }

    /**
     * 日志格式化为明文时间
     *
     * @return "[yyyy/MM/dd HH:mm:ss.SSS]"时间日志
     */
    public String formatNow() {
        Date date = new Date();
        // A non-breaking space separates date and time, so the stamp stays one unbroken token.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\u00a0HH:mm:ss.SSS");
        String s = dateFormat.format(date);
        return "[" + s + "]";
    }

    /**
     * 使用内部类方式定义单例对象
     */
    private static class LogUtilsHolder {
        private static final LogUtils INSTANCE = new LogUtils();
    }
}
