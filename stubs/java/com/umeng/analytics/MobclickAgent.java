// Stand-in for the Umeng analytics SDK (com.umeng.analytics, not available). Nothing is sent:
// events, page times and the signed-in profile are written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static PageMode pageMode = PageMode.AUTO;
    private static final Map<String, Long> PAGE_STARTS = new HashMap<>();
    private static String profile;

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private MobclickAgent() {
    }

    /**
     * The mode only shows up in the onResume log here, and no page is ever tracked automatically,
     * unlike the Umeng SDK, which collects Activity pages by itself in AUTO mode.
     */
    public static synchronized void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName() + " (" + pageMode + ")");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static synchronized void onPageStart(String page) {
        PAGE_STARTS.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = PAGE_STARTS.remove(page);
        Log.d(TAG, "page " + page + (start == null ? "" : " " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }

    /**
     * Only a log line here; the Umeng SDK uses this call to save its pending data before the
     * process is killed.
     */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "process ends");
    }

    public static synchronized void onProfileSignIn(String userId) {
        onProfileSignIn("_adhoc", userId);
    }

    public static synchronized void onProfileSignIn(String provider, String userId) {
        profile = provider + ":" + userId;
        Log.d(TAG, "sign in " + profile);
    }

    public static synchronized void onProfileSignOff() {
        Log.d(TAG, "sign off " + profile);
        profile = null;
    }
}
