package com.wellebex.social.umeng.template;

import com.wellebex.social.umeng.callback.IUMShareCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Turns the share SDK's answers into IUMShareCallBack results: a result is a success, an error
 * or a cancel a failure.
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
            callBack.onSuccess(String.valueOf(platform), "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t)
    {
        if (callBack != null)
            callBack.onFailure(String.valueOf(platform), "分享失败", t);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform)
    {
        if (callBack != null)
            callBack.onFailure(String.valueOf(platform), "分享取消", null);
    }
}
