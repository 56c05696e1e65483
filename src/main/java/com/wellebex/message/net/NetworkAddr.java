/*
 * Holds a host and port, both mutable, that NetworkConnection.connect resolves into a socket
 * address.
 */
package com.wellebex.message.net;

/** A server address. */
public class NetworkAddr {

    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
