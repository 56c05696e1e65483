// Stand-in for the armo network SDK: process-wide settings of the network layer.
package com.wellebex.armo.sdk.common.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DtkConfig {
    private static final DtkConfig INSTANCE = new DtkConfig();

    private Context context;
    private int timeout = 30000;
    private long heartbeatTime;
    private String appTag = "";
    private String version = "";
    private String deviceId = "";
    private boolean directDispatch;
    private boolean logPacket;
    private final List<NetworkAddr> serverList = new CopyOnWriteArrayList<>();

    public static DtkConfig getInstance() {
        return INSTANCE;
    }

    public void setApplication(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /** Reply timeout in milliseconds; values of 0 or less keep the current one. */
    public void setTimeout(int timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    public int getTimeout() {
        return timeout;
    }

    /** Interval of the idle heartbeat in milliseconds; 0 sends none. */
    public void setHeartbeatTime(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public long getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** When on, replies are handed to handleMessage on the network thread instead of being queued. */
    public void setDirectDispatch(boolean directDispatch) {
        this.directDispatch = directDispatch;
    }

    public boolean isDirectDispatch() {
        return directDispatch;
    }

    /** When on, every frame sent or received is written to the log. */
    public void setLogPacket(boolean logPacket) {
        this.logPacket = logPacket;
    }

    public boolean isLogPacket() {
        return logPacket;
    }

    public List<NetworkAddr> getServerList() {
        return serverList;
    }

    public void addServer(NetworkAddr addr) {
        serverList.add(addr);
    }

    /** The server list as text, e.g. "a@127.0.0.1:9001,127.0.0.1:9002". */
    public String getServerListText() {
        StringBuilder sb = new StringBuilder();
        for (NetworkAddr addr : serverList) {
            sb.append(sb.length() == 0 ? "" : ",").append(addr);
        }
        return sb.toString();
    }

    /** Replaces the server list with the addresses in text; entries that do not parse are skipped. */
    public void setServerListText(String text) {
        List<NetworkAddr> list = new ArrayList<>();
        if (text != null) {
            for (String spec : text.split(",")) {
                try {
                    list.add(new NetworkAddr(spec.trim()));
                } catch (IllegalArgumentException e) {
                    // skipped
                }
            }
        }
        serverList.clear();
        serverList.addAll(list);
    }

    /** What the client tells the server about itself when it connects. */
    public Map<String, String> getClientInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("app_tag", appTag);
        info.put("version", version);
        info.put("device_id", deviceId);
        return info;
    }
}
