/*
 * Handles JPush broadcasts by action. Every intent that has extras is logged through
 * describeExtras. Registration ids go to HsPushListenerProxy. Received and opened notifications
 * get common "alert", "notificationTitle", "extra" and "notificationId" keys added to the original
 * extras bundle before being dispatched. Custom messages, rich-push callbacks, connection changes
 * and unknown actions are only logged.
 */
package com.wellebex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.common.utils.HsLog;
import com.wellebex.push.HsPushListenerProxy;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String tag = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras are dropped before logging, so even a REGISTRATION broadcast with
        // no extras is ignored.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String logInfo = "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + describeExtras(extras);
        HsLog.debug(tag, logInfo);
        // A null action is logged above but goes no further, since the switch cannot take null.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "cn.jpush.android.intent.REGISTRATION":
                // A missing id is dispatched as null.
                String id = extras.getString("cn.jpush.android.REGISTRATION_ID");
                HsLog.info(tag, "[JPushReceiver] 接收Registration Id : " + id);
                HsPushListenerProxy.dispatchRegistrationId(context, id);
                break;
            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                HsLog.debug(tag, "[JPushReceiver] 接收到推送下来的自定义消息: "
                        + extras.getString("cn.jpush.android.MESSAGE"));
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                HsLog.debug(tag, "[JPushReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the id is absent.
                int notifactionId = extras.getInt("cn.jpush.android.NOTIFICATION_ID");
                HsLog.debug(tag, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                //统一透传数据结构, 取值来源为 JPush
                extras.putString("alert", extras.getString("cn.jpush.android.ALERT"));
                extras.putString("notificationTitle", extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                extras.putString("extra", extras.getString("cn.jpush.android.EXTRA"));
                // The common keys are added next to JPush's own keys, and the same bundle is
                // dispatched, so listeners see both sets.
                extras.putInt("notificationId", extras.getInt("cn.jpush.android.NOTIFICATION_ID"));
                HsPushListenerProxy.dispatchMessageReceived(context, extras);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                // Opened notifications get title and extra but no "alert" or "notificationId".
                extras.putString("notificationTitle", extras.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                extras.putString("extra", extras.getString("cn.jpush.android.EXTRA"));
                HsPushListenerProxy.dispatchMessageOpened(context, extras);
                break;
            case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                HsLog.debug(tag, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + extras.getString("cn.jpush.android.EXTRA"));
                break;
            case "cn.jpush.android.intent.CONNECTION":
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                String message = "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected;
                // Connection changes are logged at error level, and the state defaults to false
                // when the extra is missing.
                HsLog.error(tag, message);
                break;
            default:
                HsLog.debug(tag, "[JPushReceiver] Unhandled intent - " + intent.getAction());
                break;
        }
    }

    // 打印所有的 intent extra 数据
    private String describeExtras(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per extra, reading each with the getter that
        // matches its known type.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    // An empty or missing EXTRA adds no line, only an info log.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        HsLog.info(tag, "This message has no Extra data");
                        continue;
                    }
                    try {
                        // Each top-level JSON key becomes its own line; for example
                        // {"a":"1","b":"2"} adds "[a - 1]" and "[b - 2]" under the EXTRA key.
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                        }
                    } catch (JSONException e) {
                        // Malformed EXTRA JSON adds no lines, and the loop moves on to the next
                        // key.
                        HsLog.error(tag, "Get message extra JSON error!");
                    }
                    break;
                default:
                    // Any other extra is read as a String; a non-String value reads as null.
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
                    break;
            }
        }
        return sb.toString();
    }
}
