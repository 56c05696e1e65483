// Stand-in for the armo network SDK: receives events the server pushes without a request (e.g. trade reports).
package com.wellebex.armo.sdk.interfaces.net;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

public interface NetworkListener {
    void onNetworkEvent(INetworkEvent event);
}
