package com.wellebex.share.widget;

/**
 * Share result listener handed to a share widget; the system share reports nothing back.
 */
public interface IShareCallBack {
}
