/*
 * Forwards push events to the PushListenerService that JTRouter supplies: the registration id,
 * received message bundles and opened message bundles, plus the click-receiver flag. Every method
 * looks the service up again on each call, so nothing is cached. When no service is registered,
 * the event is silently dropped.
 */
package com.wellebex.push;

import android.content.Context;
import android.os.Bundle;

import com.wellebex.common.router.JTRouter;

/**
 * 消息接收代理类
 */
public final class HsPushListenerProxy {

    public static void dispatchRegistrationId(final Context context, final String clientId) {
        PushListenerService listenerService = getListenerService();
        if (listenerService == null) {
            return;
        }

        listenerService.onRegistrationId(context, clientId);
    }

    public static void dispatchMessageReceived(final Context context, final Bundle msg) {
        PushListenerService listenerService = getListenerService();
        if (listenerService == null) {
            return;
        }
        listenerService.onMessageReceived(context, msg);
    }

    public static void dispatchMessageOpened(final Context context, final Bundle msg) {
        PushListenerService listenerService = getListenerService();
        if (listenerService == null) {
            return;
        }
        listenerService.onMessageOpened(context, msg);
    }

    public static void setClickReceiver(final boolean isClickReceiver) {
        PushListenerService listenerService = getListenerService();
        if (listenerService == null) {
            return;
        }
        listenerService.setClickReceiver(isClickReceiver);
    }

    /**
     * Reports false when no listener service is registered.
     */
    public static boolean getClickReceiver() {
        PushListenerService listenerService = getListenerService();
        if (listenerService == null) {
            return false;
        }
        return listenerService.getClickReceiver();
    }

    /**
     * The lookup is repeated on every call, so a listener registered after startup is still
     * reached.
     */
    private static PushListenerService getListenerService() {
        return JTRouter.getInstance().getService(PushListenerService.class);
    }

}
