// Stand-in for the armo network SDK: one server address, written "host:port" or "name@host:port".
package com.wellebex.armo.sdk.common.config;

public class NetworkAddr {
    private final String name;
    private final String host;
    private final int port;
    private int timeout;
    private int type;
    private int mode;
    @SuppressWarnings("unused")
    private String keyStorePassword;

    /** @throws IllegalArgumentException when spec is not "[name@]host[:port]" */
    public NetworkAddr(String spec) {
        if (spec == null || spec.trim().isEmpty()) {
            throw new IllegalArgumentException("empty address");
        }
        String s = spec.trim();
        int at = s.indexOf('@');
        name = at > 0 ? s.substring(0, at) : null;
        s = s.substring(at + 1);
        int colon = s.lastIndexOf(':');
        try {
            port = colon < 0 ? 0 : Integer.parseInt(s.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad port in " + spec);
        }
        host = (colon < 0 ? s : s.substring(0, colon)).trim();
        if (host.isEmpty() || port < 0 || port > 65535) {
            throw new IllegalArgumentException("bad address " + spec);
        }
    }

    public String getHost() {
        return host;
    }

    /** 0 when the address was given without a port. */
    public int getPort() {
        return port;
    }

    /** "host:port", the identity of the address. */
    public String getAddress() {
        return host + ":" + port;
    }

    /** The name given before "@", else the address. */
    public String getName() {
        return name != null ? name : getAddress();
    }

    /** Connect timeout in milliseconds; 0 uses DtkConfig's timeout. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    @Override
    public String toString() {
        return name != null ? name + "@" + getAddress() : getAddress();
    }
}
