package com.wellebex.main.message.model;

/**
 * Answer of {@link MessageModel#queryUnreadCount}: the number of unread messages (0 when the
 * query failed), on a background thread.
 */
public interface MessageModelInterface {
    void onUnreadCount(int unreadCount);
}
