/*
 * Records every push callback in public lists for tests to inspect, and registers itself with
 * JTRouter under /push/listener. registerListener first empties three static maps of the router's
 * Warehouse class by reflection, then adds the new listener. This drops whatever earlier tests in
 * the same JVM registered.
 */
package com.wellebex.push;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.wellebex.common.router.JTRouter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A push listener that keeps what it is told, registered as the app registers its own. */
public class RecordingPushListener implements PushListenerService {

    public final List<String> registrationIds = new ArrayList<>();
    public final List<Bundle> received = new ArrayList<>();
    public final List<Bundle> opened = new ArrayList<>();
    /**
     * Holds only what setClickReceiver stored, for getClickReceiver to return.
     */
    private boolean clickReceiver;

    /** Forgets every provider registered by earlier tests, then registers this listener. */
    public static RecordingPushListener registerListener() throws Exception {
        // Each field is read as a static Map and cleared. If a field name is missing,
        // getDeclaredField throws and the setup fails, rather than leaving stale providers behind.
        for (String name : new String[]{"providerInstances", "routeMetas", "interfaceIndex"}) {
            Field field = Class.forName("com.wellebex.common.router.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        RecordingPushListener listener = new RecordingPushListener();
        // The listener is registered after the maps are cleared; registering it first would let
        // the clear erase it.
        JTRouter.registerProvider("/push/listener", listener);
        return listener;
    }

    @Override
    public void setClickReceiver(boolean isClickReceiver) {
        clickReceiver = isClickReceiver;
    }

    @Override
    public boolean getClickReceiver() {
        return clickReceiver;
    }

    @Override
    public void onRegistrationId(Context context, String clientId) {
        registrationIds.add(clientId);
    }

    @Override
    public void onMessageReceived(Context context, Bundle msg) {
        received.add(msg);
    }

    @Override
    public void onMessageOpened(Context context, Bundle msg) {
        opened.add(msg);
    }

    @Override
    public void init(@NonNull Context context) {
    }
}
