package com.wellebex.social.umeng.callback;

/**
 * How a share to one platform ended; the channel is the platform's name.
 */
public interface IUMShareCallBack
{
    void onSuccess(String shareChannel, String message);

    void onFailure(String shareChannel, String message, Throwable throwable);
}
