/*
 * Console timing helpers. start() records the current time in shared static state, printElapsed
 * reports the milliseconds since then, and logWithTimestamp prefixes a message with the local date
 * and time.
 */
package com.wellebex.message.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HsWatchTimeUtil {
    static long startTime;
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void printElapsed(String text) {
        // Nothing is printed until start() has set startTime to a positive value.
        if (startTime <= 0)
            return;
        long passedTime = System.currentTimeMillis() - startTime;
        System.out.println(String.format(" time %s is : %d", text, passedTime));

    }

    public static void logWithTimestamp(String text) {
        Date now = new Date();
        System.out.println(String.format(" %s %s", dateFormat.format(now), text));

    }

    public static void doNothing() {

    }
}
