/*
 * Installs a process-wide handler for uncaught exceptions. It logs device details and the
 * exception message, leaves a marker file in app storage, and then either restarts the app or
 * passes the crash on. init stores the context, deletes the marker and registers a new handler,
 * keeping the previously installed handler for chaining. The mode, context and user callback are
 * static, so the latest constructor or setter applies to every instance. hasCrashed reports
 * whether the marker from an earlier crash still exists.
 */
package com.wellebex.business.utils;

import android.content.Context;
import android.os.Build;

import com.wellebex.common.utils.UserLogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyUnCatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final static int MODE_RESTART = 0;
    public final static int MODE_DEFAULT = 1;
    private static final String LOCK_FILE_NAME = "lock";
    private static int mode;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static Context appContext;
    private static UncaughtHandler userHandler;

    public MyUnCatchExceptionHandler() {
        this(MODE_DEFAULT);
    }

    /**
     * Any value other than MODE_RESTART or MODE_DEFAULT is stored as MODE_DEFAULT. For example,
     * new MyUnCatchExceptionHandler(7) behaves like the no-argument constructor.
     */
    public MyUnCatchExceptionHandler(int mode) {
        if (mode != MODE_RESTART && mode != MODE_DEFAULT) {
            MyUnCatchExceptionHandler.mode = MODE_DEFAULT;
        } else {
            MyUnCatchExceptionHandler.mode = mode;
        }
    }

    public static void init(Context context) {
        appContext = context;
        // This clears the last run's crash marker, so hasCrashed has to be called before init to
        // see it.
        deleteLockFile();
        // Only the first handler seen is kept. On a second init the current default is this
        // class's own handler, and chaining to it would call this method again on itself.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(new MyUnCatchExceptionHandler());
    }

    public static void init(int mode, Context context) {
        appContext = context;
        deleteLockFile();
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(new MyUnCatchExceptionHandler(mode));
    }

    public static void setUncaughtHandler(UncaughtHandler handler) {
        userHandler = handler;
    }

    /**
     * @param throwable the uncaught exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The order matters: the crash is logged and marked first, then the user callback runs.
        // The saved handler is called only in MODE_DEFAULT, so in MODE_RESTART the previously
        // installed handler never sees the crash.
        handleCrash(throwable);
        if (userHandler != null) {
            userHandler.handleUncaught(thread, throwable);
        }
        if (mode == MODE_DEFAULT && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void handleCrash(Throwable throwable) {
        throwable.printStackTrace();
        logDeviceInfo(throwable);

        createLockFile();
        if (mode == MODE_RESTART) {
            BaseModuleTools.restartApp();
        }
    }

    private static void createLockFile() {
        try {
            // An empty private file is enough, because hasCrashed checks only whether it exists.
            appContext.openFileOutput(LOCK_FILE_NAME, 0).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasCrashed(Context context) {
        File lockFile = context.getFileStreamPath(LOCK_FILE_NAME);
        return lockFile.exists();
    }

    private static void deleteLockFile() {
        File lockFile = appContext.getFileStreamPath(LOCK_FILE_NAME);
        lockFile.delete();
    }

    private void logDeviceInfo(Throwable throwable) {
        // Any exception here is caught, so a failure while logging cannot stop the marker file or
        // the restart that follow.
        try {
            String device = "Product: " + Build.PRODUCT;
            device += "\r\n, CPU_ABI: " + Build.CPU_ABI;
            device += "\r\n, TAGS: " + Build.TAGS;
            device += "\r\n, VERSION_CODES.BASE: " + 1;
            device += "\r\n, MODEL: " + Build.MODEL;
            device += "\r\n, SDK: " + Build.VERSION.SDK;
            device += "\r\n, VERSION.RELEASE: " + Build.VERSION.RELEASE;
            device += "\r\n, DEVICE: " + Build.DEVICE;
            device += "\r\n, DISPLAY: " + Build.DISPLAY;
            device += "\r\n, BRAND: " + Build.BRAND;
            device += "\r\n, BOARD: " + Build.BOARD;
            device += "\r\n, FINGERPRINT: " + Build.FINGERPRINT;
            device += "\r\n, ID: " + Build.ID;
            device += "\r\n, MANUFACTURER: " + Build.MANUFACTURER;
            device += "\r\n, USER: " + Build.USER + "\r\n";
            device += throwable.getMessage() + "\r\n";

            UserLogUtils.getInstance().writeLog(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UncaughtHandler {
        /**
         * @param throwable the uncaught exception
         */
        void handleUncaught(Thread thread, Throwable throwable);
    }
}
