/*
 * Handles push-service callbacks: it saves the registration id to preferences and turns received
 * or tapped push messages into UI. A parameter-config flag, checked on each message callback,
 * picks one of two paths. With the flag set, both callbacks pass the bundle to a new
 * NotificationReceiver. Otherwise this class shows an in-app dialog for received messages and
 * starts an activity for opened ones. Each dialog or launch made on that second path also sets the
 * clickReceiver flag, which the push layer reads back through getClickReceiver.
 */
package com.wellebex.main.control.messagecenter.requeathttps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.control.messagecenter.MessageCenterContentTextViewActivity;
import com.wellebex.main.notification.NotificationReceiver;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.PushListenerService;

import org.jetbrains.annotations.NotNull;

/**
 * Push 服务监听器
 */
@Keep
public class PushListenerProvider implements PushListenerService {

    /**
     * Starts false and is only set to true here; nothing in this class resets it, so it stays true
     * until a caller passes false.
     */
    private boolean clickReceiver = false;

    @Override
    public void onRegistrationId(Context context, String registrationId) {
        // The preferences file name comes from the push proxy, so code that reads the id uses the
        // same file. apply() writes asynchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                HsPushProxy.getKeyForRegistrationID(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", registrationId);
        editor.apply();
    }

    @Override
    public void onMessageReceived(Context context, Bundle bundle) {
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_use_light_message_center")) {
            NotificationReceiver receiver = new NotificationReceiver();
            receiver.showNotificationDialog(context, bundle);
        } else {
            // Checks run in order (app in background, no "alert" string, no current activity), and
            // any one that fails drops the message silently.
            if (Tool.isAppInBackground(HsActivityManager.getInstance().getCurrentActivity())) {
                return;
            }
            if (bundle.getString("alert") == null) {
                return;
            }
            if (HsActivityManager.getInstance().getCurrentActivity() == null) {
                return;
            }

            // 预加载、闪屏、引导页不弹窗
            if (!HsActivityManager.getInstance().getCurrentActivity().toString().contains("PreloadActivity")
                    && !HsActivityManager.getInstance().getCurrentActivity().toString().contains("SplashActivity")
                    && !HsActivityManager.getInstance().getCurrentActivity().toString().contains("GuideActivity")) {
                // The screen test above matches substrings of the current activity's toString()
                // text, so any activity whose text contains one of the three names is skipped. The
                // alert string becomes the dialog's message.
                setClickReceiver(true);
                FutureTradeDialog.getInstance().createDialog(
                        HsActivityManager.getInstance().getCurrentActivity(), 0, bundle.getString("alert"));
                FutureTradeDialog.getInstance().show();
            }
        }
    }

    /**
     * An alert containing the warning-condition phrase reopens the current activity's own class
     * with the text as "warning_content", but only while the app is in the background and a
     * current activity exists; otherwise it is ignored.
     */
    @Override
    public void onMessageOpened(Context context, Bundle bundle) {
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_use_light_message_center")) {
            NotificationReceiver receiver = new NotificationReceiver();
            receiver.routeNotification(context, bundle);
        } else {
            String alert = bundle.getString("alert");
            if (alert != null && alert.contains("满足预警条件")) {
                if (Tool.isAppInBackground(HsActivityManager.getInstance().getCurrentActivity())
                        && HsActivityManager.getInstance().getCurrentActivity() != null) {
                    Intent intent = new Intent(context, HsActivityManager.getInstance().getCurrentActivity().getClass());
                    intent.putExtra("warning_content", bundle.getString("alert"));
                    // NEW_TASK is required when context is not an Activity; CLEAR_TOP removes
                    // activities above an existing instance of that class.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    setClickReceiver(true);
                }
            } else {
                // 跳转到消息详情界面
                Intent intent = new Intent(context, MessageCenterContentTextViewActivity.class);
                // With no "extra" payload the detail screen is not opened and the flag is left
                // unchanged.
                if (Tool.isEmpty(bundle.getString("extra"))) {
                    return;
                }
                // On malformed JSON the exception is only logged and the activity still starts,
                // carrying any extras set before the failure; the digest is always "--".
                try {
                    JSONObject obj = JSONObject.parseObject(bundle.getString("extra"));
                    intent.putExtra("msg_id", obj.getString("push_msg_id"));
                    intent.putExtra("link", obj.getString("link"));
                    intent.putExtra("digest", "--");
                    intent.putExtra("title", obj.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setClickReceiver(true);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void setClickReceiver(boolean clickReceiver) {
        this.clickReceiver = clickReceiver;
    }

    @Override
    public boolean getClickReceiver() {
        return clickReceiver;
    }

    @Override
    public void init(@NonNull @NotNull Context context) {

    }
}
