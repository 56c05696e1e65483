/*
 * Holds what a session reads while connecting and logging in, with defaults for the cache
 * directory, timeout and heartbeat interval. setServerAddr replaces the address list with a single
 * entry, so the session's address rotation has one candidate unless the list is extended through
 * getAddresses. Getters without an interface override are read by the session directly.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Settings of one session: server addresses, cache directory, timeouts and login details. */
public class SessionSettings implements IH5SessionSettings {

    private final ArrayList<NetworkAddr> addresses = new ArrayList<>();
    /**
     * Ends with a separator because the key prefix is joined straight to the template name;
     * setCacheDir stores its value as given, so that value needs its own trailing separator to
     * keep the file inside the directory.
     */
    private String cacheDir = System.getProperty("java.io.tmpdir") + File.separator;
    /**
     * Seconds; syncTemplates turns it into milliseconds for its deadline.
     */
    private int timeout = 30;
    /**
     * Milliseconds between heartbeats; this class has no setter for it, so it stays 15000.
     */
    private int heartbeatInterval = 15000;
    private String clientType;
    /**
     * Sent at login as the int field FIELD_HEADER_MODE; 0 unless set.
     */
    private int headerMode;
    private String osVersion;
    private String appKey;
    private String appSecret;

    @Override
    public void setServerAddr(NetworkAddr addr) {
        addresses.clear();
        addresses.add(addr);
    }

    public List<NetworkAddr> getAddresses() {
        // Returns the live list rather than a copy, so changes made through it affect the next
        // connect.
        return addresses;
    }

    public NetworkAddr getAddress(int index) {
        return addresses.get(index);
    }

    @Override
    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Prefix of the template key: the cache directory, so the key is the cached file's path. */
    public String getKeyPrefix() {
        return cacheDir;
    }

    /** In seconds. */
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    /** In milliseconds. */
    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public String getClientType() {
        return clientType;
    }

    @Override
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    @Override
    public void setHeaderMode(int headerMode) {
        this.headerMode = headerMode;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
