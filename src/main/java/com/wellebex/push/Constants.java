/*
 * Holds the key names the push code uses to read and write fields of push payloads and their
 * extras.
 */
package com.wellebex.push;

public final class Constants {

    public static final String ALERT_KEY = "alert";

    public static final String EXTRA_KEY = "extra";

    public static final String NOTIFICATION_TITLE_KEY = "notificationTitle";

    public static final String NOTIFICATION_ID_KEY = "notificationId";

    /********** 个推sdk独有 **********/

    public static final String GT_CLIENT_ID_KEY = "gt_client_id";

    /**
     * These keys are not final, unlike those above, so they can be reassigned at runtime;
     * EXTRA_BUNDLE_KEY has the same text as EXTRA_KEY.
     */
    public static String TITLE_KEY = "title";
    public static String MESSAGE_CONTENT_KEY = "messageContent";
    public static String LINK_KEY = "link";
    public static String MESSAGE_LINK_KEY = "message_link";
    public static String EXTRA_BUNDLE_KEY = "extra";

}
