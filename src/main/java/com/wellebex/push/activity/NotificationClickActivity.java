/*
 * Relays a click on a JPush notification. It reads the notification JSON from the intent data or
 * from the JMessageExtra extra, reports the open to JPush using msg_id, and copies n_title and
 * n_extras into a bundle. When the "is_use_light_message_center" flag is true, it sends that
 * bundle to HsPushListenerProxy. When reading the flag or dispatching throws, it relaunches the
 * app's launcher activity in a cleared task with the same bundle. The activity finishes on every
 * path.
 */
package com.wellebex.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.HsLog;
import com.wellebex.push.Constants;
import com.wellebex.push.HsPushListenerProxy;
import com.wellebex.push.R;

import org.json.JSONObject;

/**
 * 推送点击事件中转
 */
public class NotificationClickActivity extends Activity {
    //极光推送key集合
    private static final String msgIdKey = "msg_id";
    private static final String romTypeKey = "rom_type";
    private static final String nTitleKey = "n_title";
    private static final String nExtrasKey = "n_extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_click);

        //判断是否设置轻量级消息中心
        boolean isLightCenter = false;
        try {
            // An exception from this lookup or from the dispatch falls through to the launcher
            // relaunch below.
            isLightCenter = HsConfiguration.getInstance().
                    getParamConfig().getBoolean("is_use_light_message_center");
            if (isLightCenter) {
                Intent intent = getIntent();
                Bundle bundle;
                if (intent != null) {
                    // buildBundleFromIntent reads getIntent() again itself; this check only keeps
                    // a null intent from reaching it.
                    bundle = buildBundleFromIntent();
                } else {
                    bundle = null;
                }
                HsPushListenerProxy.dispatchMessageOpened(NotificationClickActivity.this, bundle);
            }
        } catch (Exception ignored) {
            // The fallback builds the same bundle a second time, so JPush receives a second open
            // report for the same message.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // 接收通知中携带的extra参数
                Bundle bundle;
                if (getIntent() != null) {
                    bundle = buildBundleFromIntent();
                } else {
                    bundle = null;
                }
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            try {
                // intent is null when the app has no launcher activity; any exception is logged,
                // and finish still runs.
                startActivity(intent);
            } catch (Exception e) {
                HsLog.error(e);
            }
        }
        finish();
    }


    // 从启动 Intent 的 data 或 JMessageExtra 中解析极光通知内容
    private Bundle buildBundleFromIntent() {
        // The data URI string wins; JMessageExtra is read only when the URI is absent or empty.
        String textContent = null;
        if (getIntent().getData() != null) {
            textContent = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(textContent)) {
            if (getIntent().getExtras() != null) {
                textContent = getIntent().getExtras().getString("JMessageExtra");
            }
        }
        //解析notication bundle
        Bundle bundle = null;
        if (!TextUtils.isEmpty(textContent)) {
            try {
                // Because optString returns "" for a missing key, a payload lacking n_title yields
                // an empty title rather than a missing entry.
                JSONObject jsonObject = new JSONObject(textContent);
                //上报点击事件
                JPushInterface.reportNotificationOpened(this, jsonObject.optString(msgIdKey));
                // Example: {"msg_id":"9","n_title":"T","n_extras":{"k":"v"}} reports id "9", sets
                // notificationTitle "T" and puts the n_extras text {"k":"v"} under
                // EXTRA_BUNDLE_KEY.
                bundle = new Bundle();
                bundle.putString("notificationTitle",
                        jsonObject.optString(nTitleKey));
                bundle.putString(Constants.EXTRA_BUNDLE_KEY,
                        jsonObject.optString(nExtrasKey));
            } catch (Exception e) {
                // Malformed JSON, or a failure while reporting, leaves bundle null, so callers get
                // null.
                HsLog.error(e);
            }
        }
        return bundle;
    }
}
