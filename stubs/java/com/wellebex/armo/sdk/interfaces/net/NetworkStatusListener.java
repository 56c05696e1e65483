// Stand-in for the armo network SDK: outcome of a connect started with NetworkManager.start.
package com.wellebex.armo.sdk.interfaces.net;

public interface NetworkStatusListener {
    void onConnectStatus(NetworkManager manager, boolean connected);

    void onSessionCreated(int sessionId);

    void onDisconnected(NetworkManager manager);
}
