// Stand-in for the armo network SDK: a connection could not be started.
package com.wellebex.armo.sdk.interfaces.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
