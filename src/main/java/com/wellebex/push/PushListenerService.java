/*
 * Contract for the component that receives push events. HsPushListenerProxy fetches it as an
 * IProvider through JTRouter and forwards registration ids and message bundles to it.
 */
package com.wellebex.push;

import android.content.Context;
import android.os.Bundle;

import com.wellebex.common.router.template.IProvider;

public interface PushListenerService extends IProvider {

    void setClickReceiver(final boolean isClickReceiver);

    boolean getClickReceiver();

    void onRegistrationId(final Context context, String clientId);

    void onMessageReceived(final Context context, final Bundle msg);

    void onMessageOpened(final Context context, final Bundle msg);

}
