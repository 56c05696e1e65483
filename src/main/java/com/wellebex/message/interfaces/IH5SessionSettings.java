package com.wellebex.message.interfaces;

import com.wellebex.message.net.NetworkAddr;

/** What a caller sets on a session before initiate. */
public interface IH5SessionSettings {

    /** Replaces the server address list with this one address. */
    void setServerAddr(NetworkAddr addr);

    /** Directory (with trailing separator) where the synced template is cached. */
    void setCacheDir(String cacheDir);

    /** Request timeout in seconds. */
    void setTimeout(int seconds);

    void setClientType(String clientType);

    void setHeaderMode(int headerMode);

    void setOsVersion(String osVersion);

    void setAppKey(String appKey);

    void setAppSecret(String appSecret);
}
