package com.wellebex.social.umeng.template;

import com.wellebex.social.umeng.callback.IUMShareCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Turns the share SDK's answers into IUMShareCallBack results: a result is a success, an error
 * or a cancel a failure. The message is the platform's name, which the callers show
 * ("微信分享成功了").
 */
public class UMShareListener implements com.umeng.socialize.UMShareListener
{
    private final IUMShareCallBack callBack;

    public UMShareListener(IUMShareCallBack callBack)
    {
        this.callBack = callBack;
    }

    @Override
    public void onStart(SHARE_MEDIA platform)
    {
    }

    @Override
    public void onResult(SHARE_MEDIA platform)
    {
        if (callBack != null)
            callBack.onSuccess(String.valueOf(platform), String.valueOf(platform));
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t)
    {
        if (callBack != null)
            callBack.onFailure(String.valueOf(platform), String.valueOf(platform), t);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform)
    {
        if (callBack != null)
            callBack.onFailure(String.valueOf(platform), String.valueOf(platform), null);
    }
}
