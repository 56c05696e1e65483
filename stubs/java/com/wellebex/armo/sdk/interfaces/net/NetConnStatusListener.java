// Stand-in for the armo network SDK: connection life-cycle callbacks; the argument is the number of addresses tried.
package com.wellebex.armo.sdk.interfaces.net;

public interface NetConnStatusListener {
    void onConnected(int addrCount);

    void onConnectFailed(int addrCount);

    void onReconnecting(int addrCount);

    void onReconnected(int addrCount);

    void onDisconnected(int addrCount);
}
