// Stand-in for the armo network SDK: the client description a NetworkManager sends when it connects.
package com.wellebex.armo.sdk.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Environment {
    private final Map<String, String> clientInfo = new LinkedHashMap<>();

    public void setClientInfo(Map<String, String> info) {
        clientInfo.clear();
        if (info != null) {
            clientInfo.putAll(info);
        }
    }

    public Map<String, String> getClientInfo() {
        return clientInfo;
    }
}
