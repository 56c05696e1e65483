package com.wellebex.common.utils;

/**
 * The channel code that the account-opening page passes on. It is set from the open-info reply
 * or from the department id of the open-account channel query, just before that page opens.
 */
public final class ChannelUtil {

    private static volatile String channel;

    private ChannelUtil() {
    }

    /**
     * @return the channel set last, or null when none was set
     */
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
