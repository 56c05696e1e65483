/*
 * Logging front end for the app. Each level method checks its own enabled flag, builds a tag from
 * the calling class, method and line, then sends the message either to an installed CustomLogger
 * or to android.util.Log. The caller is found at a fixed stack depth, so a level method must be
 * called directly from app code and must call getCallerElement itself. Output to Log also needs
 * initLogLevel to move logLevel off its default of LEVEL_NONE, while a CustomLogger receives
 * messages whatever logLevel is. format keeps one Formatter per thread.
 */
package com.wellebex.common.utils;

import android.util.Log;

import com.wellebex.common.config.HsConfiguration;

import java.util.Formatter;

/**
 * 日志输出工具类<br>
 * 简单封装了android日志打印功能<br>
 * 建议使用方式:<br>
 * HsLog.info("key", "ncaUrl:" + ncaUrl);<br>
 *
 */
public class HsLog {


    /**
     * 自定义的日志输出对象<br>
     * 如果设置此对象，所有的日志信息将会输出到此。如果没有设置则输出到android系统
     */
    public static CustomLogger customLogger;
    /**
     * 是否输出debug信息
     */
    public static boolean debugEnabled = true;
    /**
     * 是否输出info信息
     */
    public static boolean infoEnabled = true;
    /**
     * 是否输出warn信息
     */
    public static boolean warnEnabled = true;
    /**
     * 是否输出error信息
     */
    public static boolean errorEnabled = true;
    /**
     * 是否输出wtf信息
     */
    public static boolean wtfEnabled = true;
    /**
     * 是否输出verbose信息
     */
    public static boolean verboseEnabled = true;

    public static final String TAG_EXCEPTION = "HSEXCEPTION";


    /**
     * Only LEVEL_NONE is ever compared against. Any other value, including LEVEL_ALL, lets
     * messages through to android Log.
     */
    private static final int LEVEL_ALL = 1;
    private static final int LEVEL_NONE = 3;

    // 默认值为LEVEL_NONE
    private static int logLevel = LEVEL_NONE;
    /**
     * Each thread gets its own ReusableFormatter, because that object keeps a mutable
     * StringBuilder between calls. It is created on the first get() in each thread.
     */
    private static final ThreadLocal<ReusableFormatter> formatter = new ThreadLocal<ReusableFormatter>() {
        @Override
        protected ReusableFormatter initialValue() {
            return createFormatter();
        }

        protected ReusableFormatter createFormatter() {
            return new ReusableFormatter();
        }
    };
    /**
     * Prefix used by the overloads that take no tag. An empty value adds no prefix.
     */
    public static String customTag = "";


    private HsLog() {
    }

    /**
     * 给当前类增加标签<br>
     * 格式：tag:ClassName.MethodName(Line:LineNumber)
     *
     * @param e 当前信息
     * @return String tag标签
     */
    private static String buildTag(StackTraceElement e) {

        // lastIndexOf gives -1 when there is no package, so the +1 keeps the whole name.
        // "com.a.Foo" becomes "Foo", and a nested class keeps its '$' part, as in "Outer$Inner".
        String className = e.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String finalTag = String.format("%s.%s(Line:%d)", className,e.getMethodName(),e.getLineNumber());
        if(!Tool.isEmpty(customTag)){
            finalTag = customTag + ":" + finalTag;
        }
        return finalTag;
    }


    /**
     * Same as the form above, but the given tag replaces customTag as the prefix, so customTag is
     * ignored here.
     */
    private static String buildTag(String tag, StackTraceElement e) {

        String className = e.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String finalTag = String.format("%s.%s(Line:%d)", className,e.getMethodName(),e.getLineNumber());
        // A null or empty tag leaves just the location, such as "Foo.bar(Line:42)".
        if(!Tool.isEmpty(tag)){
            finalTag = tag + ":" + finalTag;
        }
        return finalTag;
    }

    /**
     * Enables android Log output only when Tool.isEmpty reports the android_debug parameter as
     * empty. Otherwise logLevel stays LEVEL_NONE. Nothing here sets it back, and the param config
     * must already be loaded.
     */
    public static void initLogLevel(){
        if(Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("android_debug"))){
            logLevel = LEVEL_ALL;
        }
    }
    /**
     * 输出一段调试信息
     *
     * @param message 消息
     */
    public static void debug(String message) {
        // The flag is checked before the tag is built, so a disabled level skips the stack walk
        // entirely.
        if(!debugEnabled) return;
        String finalTag = buildTag(getCallerElement());
        // An installed custom logger takes every enabled message regardless of logLevel. Without
        // one, Log is used only when logLevel is not LEVEL_NONE.
        if (customLogger != null) {
            customLogger.debug(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.d(finalTag, message);
            }
        }
    }


    /**
     * 输出一段调试信息
     *
     * @param message 消息
     */
    public static void debug(String tag, String message) {
        if(!debugEnabled) return;
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.debug(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.d(finalTag, message);
            }
        }
    }

    /**
     * 输出一段调试信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void debug(String message, Throwable throwable) {
        // Because debug(String, String) also exists, a bare null second argument does not compile;
        // it must be cast to pick one overload. The tag here comes from customTag.
        if(!debugEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.debug(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.d(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段错误信息
     *
     * @param message 消息
     */
    public static void error(String message) {
        if(!errorEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.error(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.e(finalTag, message);
            }
        }
    }


    /**
     * 输出一段错误信息
     *
     * @param message 消息
     */
    public static void error(String tag, String message) {

        // Unlike the other overloads, a null message is dropped here, even before the enabled flag
        // is checked.
        if (message == null) {
            return;
        }

        if(!errorEnabled) return;
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.error(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.e(finalTag, message);
            }
        }
    }


    /**
     * 输出一段错误信息
     *
     * @param throwable 需要额外输出的异常
     */
    public static void error(Throwable throwable) {
        if(!errorEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            // The custom logger gets the fixed text "error", while Log gets the throwable's own
            // message.
            customLogger.error(finalTag, "error", throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.e(finalTag, throwable.getMessage(), throwable);
            }
        }
    }

    /**
     * 输出一段错误信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void error(String message, Throwable throwable) {
        if(!errorEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.error(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.e(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段信息
     *
     * @param message 消息
     */
    public static void info(String message) {
        if(!infoEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.info(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.i(finalTag, message);
            }
        }
    }

    /**
     * 输出一段信息
     *
     * @param message 消息
     */
    public static void info(String tag, String message) {
        if(!infoEnabled) return;
        // Same routing as info(String): the caller's tag is the prefix and the location comes from
        // the frame at index 4.
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.info(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.i(finalTag, message);
            }
        }
    }

    /**
     * 输出一段信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void info(String message, Throwable throwable) {
        if(!infoEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.info(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.i(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段冗长信息
     *
     * @param message 消息
     */
    public static void verbose(String message) {
        if(!verboseEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.verbose(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.v(finalTag, message);
            }
        }
    }

    /**
     * 输出一段冗长信息
     *
     * @param message 消息
     */
    public static void verbose(String tag, String message) {
        if(!verboseEnabled) return;
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.verbose(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.v(finalTag, message);
            }
        }
    }

    /**
     * 输出一段冗长信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void verbose(String message, Throwable throwable) {
        // The throwable goes to the same target as the message, and Log prints its stack trace
        // after the text.
        if(!verboseEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.verbose(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.v(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段警告信息
     *
     * @param message 消息
     */
    public static void warn(String message) {
        if(!warnEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.warn(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.w(finalTag, message);
            }
        }
    }

    /**
     * 输出一段警告信息
     *
     * @param message 消息
     */
    public static void warn(String tag, String message) {
        if(!warnEnabled) return;
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.warn(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.w(finalTag, message);
            }
        }
    }

    /**
     * 输出一段警告信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void warn(String message, Throwable throwable) {
        if(!warnEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.warn(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.w(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段警告信息
     *
     * @param throwable 需要额外输出的异常
     */
    public static void warn(Throwable throwable) {
        if(!warnEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            // As in error(Throwable), the custom logger receives the fixed text "warn" together
            // with the throwable.
            customLogger.warn(finalTag, "warn", throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                // Log.w has a (tag, Throwable) overload, so no message text is passed here.
                Log.w(finalTag, throwable);
            }
        }
    }

    /**
     * 输出一段不可能发生的信息
     *
     * @param message 消息
     */
    public static void wtf(String message) {
        if(!wtfEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.wtf(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.wtf(finalTag, message);
            }
        }
    }


    /**
     * Tagged overload: the given tag is the prefix in place of customTag.
     */
    public static void wtf(String tag, String message) {
        if(!wtfEnabled) return;
        String finalTag = buildTag(tag, getCallerElement());
        if (customLogger != null) {
            customLogger.wtf(finalTag, message);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.wtf(finalTag, message);
            }
        }
    }

    /**
     * 输出一段不可能发生的信息
     *
     * @param message   消息
     * @param throwable 需要额外输出的异常
     */
    public static void wtf(String message, Throwable throwable) {
        if(!wtfEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            customLogger.wtf(finalTag, message, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.wtf(finalTag, message, throwable);
            }
        }
    }

    /**
     * 输出一段不可能发生的信息
     *
     * @param throwable 需要额外输出的异常
     */
    public static void wtf(Throwable throwable) {
        if(!wtfEnabled) return;
        String finalTag = buildTag(getCallerElement());
        if (customLogger != null) {
            // The custom logger receives this through its error(tag, Throwable) method, while Log
            // still records it with wtf.
            customLogger.error(finalTag, throwable);
        } else {
            if (logLevel != LEVEL_NONE) {
                Log.wtf(finalTag, throwable);
            }
        }
    }


    // 调用日志方法的位置在调用栈中的下标为4
    private static StackTraceElement getCallerElement() {
        // On Android the array starts with the frames that read the stack, then getCallerElement,
        // then the HsLog level method, so index 4 is the code that called HsLog. Calling through
        // an extra helper would shift the tag to the wrong frame.
        return Thread.currentThread().getStackTrace()[4];
    }


    /**
     * 格式化字符串<br>
     * 使用当前的 {@code locale} 进行 {@code format} 。
     *
     * @param message 格式
     * @param args    参数
     */
    public static String format(String message, Object... args) {
        // Formats with the calling thread's ReusableFormatter, so format("%d items", 3) returns "3
        // items". The locale is the default that was in effect when that thread's Formatter was
        // created.
        return formatter.get().format(message, args);
    }

    /**
     * 自定义LOG日志输出类<br>
     * 设置后所有的日志信息将输出到此对象
     *
     *
     */
    public interface CustomLogger {
        /**
         * Debug
         */
        void debug(String tag, String message);

        /**
         * Debug
         */
        void debug(String tag, Throwable throwable);

        /**
         * Debug
         */
        void debug(String tag, String message, Throwable throwable);


        /**
         * Error
         */
        void error(String tag, String message);

        /**
         * Error
         */
        void error(String tag, String message, Throwable throwable);

        /**
         * Error
         */
        void error(String tag, Throwable throwable);

        /**
         * Info
         */
        void info(String tag, String message);

        /**
         * Info
         */
        void info(String tag, String message, Throwable throwable);


        /**
         * Verbose
         */
        void verbose(String tag, String message);

        /**
         * Verbose
         */
        void verbose(String tag, String message, Throwable throwable);


        /**
         * Warn
         */
        void warn(String tag, String message);

        /**
         * Warn
         */
        void warn(String tag, String message, Throwable throwable);


        /**
         * wtf
         */
        void wtf(String tag, String message);

        /**
         * wtf
         */
        void wtf(String tag, String message, Throwable throwable);

    }

    /**
     * 可复用的Formatter，通过ThreadLocal每个线程持有一个实例
     *
     *
     */
    private static class ReusableFormatter {

        private Formatter formatter;
        private StringBuilder builder;

        /**
         * The Formatter writes into builder, which format() reads out and then empties.
         */
        public ReusableFormatter() {
            builder = new StringBuilder();
            formatter = new Formatter(builder);
        }

        /**
         * Output builds up in builder, so it is read and cleared on every call. format("%s=%d",
         * "a", 1) returns "a=1" and leaves builder empty for the next call.
         */
        public String format(String format, Object... args) {
            formatter.format(format, args);
            String s = builder.toString();
            builder.setLength(0);
            return s;
        }
    }
}
