/*
 * Receives Getui SDK callbacks and turns them into HsPushListenerProxy events. A new client id is
 * dispatched as the registration id. A pass-through payload is parsed from JSON into alert, title
 * and an "extra" JSON string. It is dispatched directly while HsActivityManager has a current
 * activity; otherwise it is shown as a local notification whose click opens
 * GTMsgTranslucentActivity with that bundle. SDK-drawn notifications are dispatched as received
 * when they arrive and as opened when tapped. Notification layout comes from
 * HsPushProxy.getNotificationContentInfo(), and this class falls back to a standard title/text
 * notification when that is null.
 */
package com.wellebex.push.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.wellebex.common.json.JSONObject;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.getui.GTNotificationContentInfo;
import com.wellebex.push.HsPushListenerProxy;
import com.wellebex.push.HsPushProxy;
import com.wellebex.push.R;
import com.wellebex.push.activity.GTMsgTranslucentActivity;
import com.wellebex.push.activity.GTNotificationClickActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class GTPushMsgService extends GTIntentService {

    private static final String tag = "GTMessageService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        super.onReceiveServicePid(context, pid);
        HsLog.info(tag, "[onReceiveServicePid] pid : " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        super.onReceiveClientId(context, clientid);
        HsLog.info(tag, "[onReceiveClientId] clientId : " + clientid);
        // The Getui client id is passed on as the registration id, like JPushReceiver's
        // REGISTRATION case.
        HsPushListenerProxy.dispatchRegistrationId(context, clientid);
    }

    /**
     * 透传消息
     *
     * 使用 {@link GTTransmitMessage#getPayload()} 获取透传数据
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        super.onReceiveMessageData(context, msg);
        HsLog.debug(tag, "onReceiveMessageData -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId());

        // A message without a payload is dropped with no dispatch or notification.
        byte[] payload = msg.getPayload();
        if (payload == null) {
            return;
        }
        Bundle bundle = buildBundleFromPayload(payload);
        // 有当前页面时直接分发, 否则弹出通知
        if (!Tool.isNull(HsActivityManager.getInstance().getCurrentActivity())) {
            HsPushListenerProxy.dispatchMessageReceived(context, bundle);
            return;
        }
        // The message's package name becomes the notification channel id and the RemoteViews
        // package.
        showNotification(context, msg.getPkgName(), bundle);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean onlineState) {
        super.onReceiveOnlineState(context, onlineState);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        super.onReceiveCommandResult(context, cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        super.onNotificationMessageArrived(context, msg);
        HsLog.debug(tag, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
        if (msg == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Arrived notifications use the same "alert"/"notificationTitle" keys as the pass-through
        // path, so listeners see one shape.
        bundle.putString("alert", msg.getContent());
        bundle.putString("notificationTitle", msg.getTitle());
        HsPushListenerProxy.dispatchMessageReceived(context, bundle);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        HsLog.debug(tag, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
        if (msg == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("notificationTitle", msg.getTitle());
        // On click, the content goes under "extra" rather than "alert", unlike the arrival path.
        bundle.putString("extra", msg.getContent());
        HsPushListenerProxy.dispatchMessageOpened(context, bundle);
    }

    //构建透传消息 Bundle
    private Bundle buildBundleFromPayload(byte[] payload) {
        // Decoded with the platform default charset.
        String payloadMsg = new String(payload);
        HsLog.debug(tag, "handlePushMsg payload = " + payloadMsg);

        Bundle bundle = new Bundle();
        try {
            // 使用 JSON 格式表示的文本透传信息
            JSONObject jsonObject = new JSONObject(payloadMsg);
            // 获取真正的消息内容
            String json_link = jsonObject.optString(GTNotificationClickActivity.KEY_LINK);
            String json_alert = jsonObject.optString(GTNotificationClickActivity.KEY_ALERT);
            String json_title = jsonObject.optString(GTNotificationClickActivity.KEY_MESSAGE_TITLE);
            String json_content = jsonObject.optString(GTNotificationClickActivity.KEY_CONTENT);

            // Example:
            // {"messageTitle":"T","messageAlert":"A","messageContent":"C","messageLink":"L"} gives
            // alert "A", notificationTitle "T" and an extra holding messageContent "C",
            // message_link and link both "L", and title "T".
            bundle.putString("alert", json_alert);
            bundle.putString("notificationTitle", json_title);

            JSONObject extJson = new JSONObject();
            extJson.put(GTNotificationClickActivity.KEY_CONTENT, json_content);
            extJson.put("message_link", json_link);
            extJson.put("link", json_link);
            extJson.put("title", json_title);
            bundle.putString("extra", extJson.toString());

            HsLog.debug(tag, "handlePushMsg extJson = " + extJson.toString());
        } catch (Exception e) {
            // On a parse failure, whatever keys were already set stay in place, and an empty
            // bundle is returned if none were.
            HsLog.debug(e.getMessage());
        }
        return bundle;
    }

    private void showNotification(Context context, String pkgName, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //用于点击Notification执行操作
        Intent intent = new Intent(this, GTMsgTranslucentActivity.class);
        intent.putExtra(GTNotificationClickActivity.BUNDLE_MESSAGE, bundle);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent for this
        // activity, so only the newest notification carries a live click intent with its own
        // bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //创建Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pkgName);
        //获取当前Push自定义布局
        GTNotificationContentInfo info = HsPushProxy.getNotificationContentInfo();

        //设置通用Flags
        configureNotificationBuilder(contentIntent, builder);

        // Without custom layout info, the system template is used with the title, alert and app
        // icon.
        if (info == null) {
            builder.setContentTitle(bundle.getString("notificationTitle"));
            builder.setContentText(bundle.getString("alert"));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        } else {
            RemoteViews notificationView = new RemoteViews(pkgName, info.getLayoutId());
            //通知文本
            notificationView.setTextViewText(info.getTextId(), bundle.getString("alert"));
            //通信title
            notificationView.setTextViewText(info.getTitleId(), bundle.getString("notificationTitle"));
            //延续点击事件
            notificationView.setOnClickPendingIntent(info.getLayoutId(), contentIntent);
            builder.setContent(notificationView);
        }
        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after this message's title and uses IMPORTANCE_HIGH.
            NotificationChannel channel = new NotificationChannel(pkgName, bundle.getString("notificationTitle"), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        // A fixed id of 1 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(1, notification);
    }

    //设置基础flags
    private void configureNotificationBuilder(PendingIntent contentIntent, NotificationCompat.Builder builder) {
        // Shared settings for both layout branches: the notification auto-cancels when tapped,
        // uses maximum priority and is stamped with the current time.
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        //多项效果组合时，需使用|即可
        builder.setDefaults(Notification.DEFAULT_ALL);
    }
}
