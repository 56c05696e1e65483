// Stand-in for the armo network SDK: result of a connect-time measurement to one address.
package com.wellebex.armo.sdk.interfaces.net;

import com.wellebex.armo.sdk.common.config.NetworkAddr;

public interface NetworkMeasureListener {
    void onMeasured(NetworkAddr addr, long millis, boolean error);
}
