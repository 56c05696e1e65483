package com.wellebex.message;

/** Thrown when a session cannot be looked up or created. */
public class HsSessionException extends Exception {

    public HsSessionException(String message) {
        super(message);
    }
}
