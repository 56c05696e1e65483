// Stand-in for the armo network SDK: creates the client connections.
package com.wellebex.armo.sdk.common.net;

import com.wellebex.armo.sdk.interfaces.net.NetworkManager;

public class NetworkFactory {
    /** The connection for business requests. */
    public static NetworkManager createTradeManager() {
        return new TcpNetworkManager("trade");
    }

    /** The connection for table requests and server pushes. */
    public static NetworkManager createServiceManager() {
        return new TcpNetworkManager("service");
    }
}
