package com.wellebex.common.event;

/**
 * Posted when the app user logs out (or closes the account); screens then clear user data.
 */
public class UserLogoutEvent {

    private final boolean logout;

    public UserLogoutEvent(boolean logout) {
        this.logout = logout;
    }

    public boolean isLogout() {
        return logout;
    }
}
