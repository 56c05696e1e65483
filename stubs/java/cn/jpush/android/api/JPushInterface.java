// Stand-in for the JPush SDK (cn.jpush.android.api, not available). No push server is reached:
// init gives the device a local registration id (kept, and announced once to the app's own
// cn.jpush.android.intent.REGISTRATION receiver); push on/off, alias, tags and the notification
// builders are kept and read back.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_LBS = "lbs_enabled";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static boolean debugMode;
    private static CustomPushNotificationBuilder defaultBuilder;
    private static final Map<Integer, CustomPushNotificationBuilder> BUILDERS = new HashMap<>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REG_ID, null) != null) {
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        prefs.edit().putString(KEY_REG_ID, id).commit();
        if (debugMode) {
            Log.d(TAG, "registered " + id);
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        context.sendBroadcast(intent);
    }

    public static void setLbsEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_LBS, enable).apply();
    }

    /** "" until init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Keeps the alias (null: unchanged, "": cleared) and tags (null: unchanged, empty: cleared),
     * then reports on the main thread.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString(KEY_ALIAS, alias);
        }
        if (tags != null) {
            editor.putStringSet(KEY_TAGS, new HashSet<>(tags));
        }
        editor.apply();
        // The callback always gets code 0 and neither alias nor tags are checked, whereas the
        // JPush SDK validates them and can report non-zero error codes, for instance for an
        // invalid alias or a timeout.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags == null ? null : Collections.unmodifiableSet(tags));
                }
            });
        }
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void stopPush(Context context) {
        // Only a stored flag here: nothing stops arriving, unlike the SDK, which stops its push
        // service until resumePush.
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static synchronized void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static synchronized void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
        // Builders are only stored here and never used to lay out a notification, unlike the SDK,
        // which builds its notifications from them.
        BUILDERS.put(builderId, builder);
    }

    /** Nothing to report to: the opening is only logged. */
    public static void reportNotificationOpened(Context context, String msgId) {
        Log.i(TAG, "notification opened: " + msgId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
