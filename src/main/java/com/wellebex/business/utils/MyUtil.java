/*
 * Provides two static helpers. One shows a push notification through HsPushProxy with a fixed
 * custom layout, configured by the nested fluent builder. The other reports whether an active
 * network is connected.
 */
package com.wellebex.business.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.business.R;
import com.wellebex.push.HsPushProxy;

public class MyUtil {
    /**
     * @param notifyId 推送id
     * @param placeholder 占位参数，未使用
     * @param smallIconRes 小图标资源文件
     * @param largeIconRes 大图标资源文件
     * @param bigIconRes 显示在正在运行的推送图标资源文件
     * @param flags 通知属性标记，可多个一起赋值，用 | 来连接
     */
    public static void showNotification(Context context, int notifyId, int placeholder, int smallIconRes, int largeIconRes, int bigIconRes, int...flags) {
        CustomNotificationBuilder builder = new CustomNotificationBuilder(context);
        builder.setPlaceholder(placeholder)
                .setSmallIconRes(smallIconRes)
                .setLargeIconRes(largeIconRes)
                .setNotifyId(notifyId)
                .setBigIconRes(bigIconRes)
                .addFlags(flags)
                .show();
    }

    /**
     * 检测当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that case yields
        // false instead of throwing.
        return info != null && info.isConnected();
    }

    public static class CustomNotificationBuilder{
        /**
         * A value of -1 marks an icon that was never set, and notifyId stays 0 unless setNotifyId
         * is called.
         */
        private int smallIconRes = -1;
        private int largeIconRes = -1;
        private int notifyId;
        private int bigIconRes = -1;
        private int flags = 0;
        private Context context;

        public CustomNotificationBuilder(Context context){
            this.context = context;
        }

        public CustomNotificationBuilder setSmallIconRes(int smallIconRes) {
            this.smallIconRes = smallIconRes;
            return this;
        }

        public CustomNotificationBuilder setLargeIconRes(int largeIconRes) {
            this.largeIconRes = largeIconRes;
            return this;
        }

        public CustomNotificationBuilder setBigIconRes(int bigIconRes) {
            this.bigIconRes = bigIconRes;
            return this;
        }

        public CustomNotificationBuilder setNotifyId(int notifyId){
            this.notifyId = notifyId;
            return this;
        }

        public CustomNotificationBuilder setPlaceholder(int placeholder){
            return this;
        }

        /**
         * Flags are OR-ed into those already added, so calls accumulate. For example, addFlags(1,
         * 4) followed by addFlags(2) leaves 7, and an empty call changes nothing.
         */
        public CustomNotificationBuilder addFlags(int...flags){
            for (int i = 0; i < flags.length; i++){
                this.flags |= flags[i];
            }
            return this;
        }

        /**
         * Hands every stored value, plus the layout and view ids from this module's resources, to
         * HsPushProxy in a single call. Nothing is shown until this method runs.
         */
        public void show(){
            HsPushProxy.setPushNotification(context,
                    R.layout.customer_notitfication_layout,
                    R.id.icon,
                    R.id.title,
                    R.id.text,
                    smallIconRes,
                    largeIconRes,
                    bigIconRes,
                    flags, notifyId);
        }
    }
}
