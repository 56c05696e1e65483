// Stand-in for the armo network SDK: one client connection to the trading gateway.
package com.wellebex.armo.sdk.interfaces.net;

import android.os.Handler;

import com.wellebex.armo.sdk.common.config.Environment;
import com.wellebex.armo.sdk.common.config.NetworkAddr;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.armo.sdk.interfaces.exception.NetworkException;

import java.util.List;

public interface NetworkManager {
    void setEnvironment(Environment environment);

    /** Addresses tried in order; without any, DtkConfig's server list is used. */
    void setAddresses(List<NetworkAddr> addresses);

    List<NetworkAddr> getAddresses();

    /** When on, each connect starts at a random address. */
    void setLoadBalance(boolean loadBalance);

    /** How many more rounds over the addresses a connect or reconnect makes after a failure. */
    void setRetryCount(int retryCount);

    /** Connects in the background; requests sent meanwhile wait for the connection. */
    void start() throws NetworkException;

    /** As start(); defaultPort serves addresses given without a port. */
    void start(int defaultPort, int retryCount) throws NetworkException;

    /** Sends a request; its reply (or an error event) goes to handler as Message.obj. */
    void send(INetworkEvent event, Handler handler);

    void setConnStatusListener(NetConnStatusListener listener);

    void setStatusListener(NetworkStatusListener listener);

    /** Adds a receiver of server pushes; adding the same one twice has no effect. */
    void addListener(NetworkListener listener);

    /** Disconnects and fails the waiting requests; start() connects again. */
    void stop();

    /** Stops and drops all listeners and addresses. */
    void close();

    boolean isConnected();

    /** The addresses as "host:port" text, comma separated, the connected one first. */
    String getCurrentAddress();

    /** The connected address as "host:port", or null. */
    String getCurrentHost();

    /** Bytes sent and received since the last reset. */
    int getTraffic();

    void resetTraffic();
}
