/*
 * Handles a click on a Getui notification and ends on every path. When the
 * "is_use_light_message_center" flag is true, it turns the launch extras into a title plus a JSON
 * extras string and sends them to HsPushListenerProxy as an opened message. If reading the flag or
 * dispatching throws, it instead restarts the app's launcher activity in a fresh task, carrying
 * the same rebuilt extras. When the flag is false, nothing is dispatched and the activity just
 * closes. The public KEY_* names are the payload keys that GTPushMsgService also reads.
 */
package com.wellebex.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.HsLog;
import com.wellebex.push.Constants;
import com.wellebex.push.HsPushListenerProxy;
import com.wellebex.push.R;

import org.json.JSONObject;

public class GTNotificationClickActivity extends Activity
{

    //透传消息
    public static final String KEY_ALERT = "messageAlert";
    public static final String KEY_CONTENT = "messageContent";
    public static final String KEY_LINK = "messageLink";
    /**
     * Extra name under which GTPushMsgService stores the payload bundle for
     * GTMsgTranslucentActivity.
     */
    public static final String BUNDLE_MESSAGE = "message";
    public static final String KEY_MESSAGE_TITLE = "messageTitle";

    private static final String msgIdKey = "msg_id";
    private static final String romTypeKey = "rom_type";
    private static final String nTitleKey = "n_title";
    private static final String nExtrasKey = "n_extras";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_click);

        boolean isLightCenter = false;
        try {
            // Any exception here, such as one from reading the flag or from the dispatch below,
            // jumps to the launcher fallback in the catch block.
            isLightCenter = HsConfiguration.getInstance().getParamConfig().getBoolean("is_use_light_message_center");
            if (isLightCenter) {
                Intent intent = getIntent();
                Bundle bundle;
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    bundle = buildNotificationExtras(extras);
                } else {
                    bundle = null;
                }
                // bundle is null when the intent is missing or has no extras, and it is dispatched
                // as null.
                HsPushListenerProxy.dispatchMessageOpened(GTNotificationClickActivity.this, bundle);
            }
        } catch (Exception e) {
            // Fallback path: NEW_TASK with CLEAR_TASK drops the existing task, so the launcher
            // activity starts as the only activity.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // 接收通知中携带的extra参数
                Bundle bundle;
                if (getIntent() != null) {
                    Bundle extras = getIntent().getExtras();
                    bundle = buildNotificationExtras(extras);
                } else {
                    bundle = null;
                }
                // The launcher intent gets extras only when a bundle could be built; otherwise it
                // starts plain.
                if (bundle != null) {
                    launchIntent.putExtras(bundle);
                }
            }

            try {
                // launchIntent is null when the package has no launcher activity; whatever
                // startActivity throws is logged, and the activity still finishes.
                startActivity(launchIntent);
            } catch (Exception ee) {
                HsLog.error(ee);
            }
        }
        // Reached on every path, including after the fallback, so this screen never stays on the
        // stack.
        finish();
    }

    /**
     * 由透传消息构建通知点击所需的 Bundle
     *
     * @param extras   透传消息
     */
    private Bundle buildNotificationExtras(Bundle extras)
    {
        // Returns null when extras is null. The title goes both top-level under notificationTitle
        // and inside the EXTRA_BUNDLE_KEY JSON string. A null value passed to JSONObject.put removes the
        // key, so missing fields are absent rather than null. If building fails, the partly filled
        // bundle is still returned.
        Bundle bundle = null;
        try {
            if (extras != null) {
                bundle = new Bundle();
                bundle.putString("notificationTitle", extras.getString(KEY_MESSAGE_TITLE));
                JSONObject extraJson = new JSONObject();
                extraJson.put(Constants.TITLE_KEY, extras.getString(KEY_MESSAGE_TITLE));
                extraJson.put("alert", extras.getString(KEY_ALERT));
                extraJson.put(Constants.MESSAGE_CONTENT_KEY, extras.getString(KEY_CONTENT));
                extraJson.put(Constants.MESSAGE_LINK_KEY, extras.getString(KEY_LINK));
                // For example, messageTitle "T" and messageAlert "A" give notificationTitle "T"
                // and a JSON string holding the title under TITLE_KEY and "alert":"A".
                bundle.putString(Constants.EXTRA_BUNDLE_KEY, extraJson.toString());
            }
        } catch (Exception e) {
            HsLog.error(e);
        }

        return bundle;
    }
}
