/*
 * Configures Umeng sharing from app configuration and opens the share board. initSocialShare fills
 * mShareMediaList with the platforms whose keys are set, and supportShare and startShare both read
 * that list. Until initSocialShare has added at least one platform, startShare fails at once
 * through the callback. Otherwise startShare wraps the caller's callback in a null-checking
 * adapter, builds a UMShareAction with the list and share info, and starts it.
 */
package com.wellebex.social.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;
import com.wellebex.social.umeng.action.UMShareAction;
import com.wellebex.social.umeng.callback.IUMShareCallBack;
import com.wellebex.social.umeng.template.UMShareListener;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UMSocialShareProvider implements SocialShareService
{
    /**
     * Holds the platforms shown on the share board, in insertion order. The list is only ever
     * added to, so calling initSocialShare twice duplicates its entries.
     */
    private final List<SHARE_MEDIA> mShareMediaList = new ArrayList<>();

    /**
     * 初始化分享
     *
     * @param context 上下文
     */
    @Override
    public void initSocialShare(@NonNull Context context)
    {
        String WXAppKey = HsConfiguration.getInstance().getParamConfig().getConfig("wx_app_key");
        String WXAppSecret = HsConfiguration.getInstance().getParamConfig().getConfig("wx_app_secret");
        // WeChat is enabled only when both key and secret are non-empty; if either is missing,
        // WeChat stays off and nothing is logged.
        if (!TextUtils.isEmpty(WXAppKey) && !TextUtils.isEmpty(WXAppSecret))
        {
            // 微信分享
            PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");
            PlatformConfig.setWeixin(WXAppKey, WXAppSecret);
            // One WeChat configuration yields two board entries, WEIXIN and WEIXIN_CIRCLE.
            mShareMediaList.add(SHARE_MEDIA.WEIXIN);
            mShareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        String QQAppId = HsConfiguration.getInstance().getParamConfig().getConfig("qq_app_id");
        String QQAppKey = HsConfiguration.getInstance().getParamConfig().getConfig("qq_app_key");
        // Parsed with Boolean.parseBoolean, so only a case-insensitive "true" adds QZONE; null,
        // empty or any other text leaves it out.
        String needQzoneShare = HsConfiguration.getInstance().getParamConfig().getConfig("is_need_qzone_share");
        // QQ likewise needs both id and key. For example, with QQ id and key set and
        // is_need_qzone_share "true", QQ and QZONE are added; with WeChat also configured, the
        // list holds four platforms.
        if (!TextUtils.isEmpty(QQAppId) && !TextUtils.isEmpty(QQAppKey))
        {
            PlatformConfig.setQQFileProvider(context.getPackageName() + ".fileprovider");
            PlatformConfig.setQQZone(QQAppId, QQAppKey);
            mShareMediaList.add(SHARE_MEDIA.QQ);
            // 默认不支持 QZONE 分享
            if (Boolean.parseBoolean(needQzoneShare))
                mShareMediaList.add(SHARE_MEDIA.QZONE);
        }
    }

    /**
     * 支持分享
     *
     * @return true:支持分享 false:不支持分享
     */
    @Override
    public boolean supportShare()
    {
        return !mShareMediaList.isEmpty();
    }

    /**
     * 开始分享
     *
     * @param activity activity
     * @param infoBO   参数
     * @param callBack 分享回调
     */
    @Override
    public void startShare(@NonNull Activity activity, @NonNull JTSocialShareInfoBO infoBO, @Nullable ISocialShareCallBack callBack)
    {
        // 判断是否有定义平台
        if (!supportShare())
        {
            // With no platform, a non-null callback gets an empty channel and message plus an
            // IllegalArgumentException; a null callback means the call simply returns.
            if (callBack != null)
                callBack.onFail("", "", new IllegalArgumentException("No Platform Defined"));
            return;
        }
        // 开始分享
        UMShareAction action = new UMShareAction(activity, mShareMediaList.toArray(new SHARE_MEDIA[0]));
        // The anonymous IUMShareCallBack maps onFailure to the service's onFail and drops results
        // when no callback was given.
        action.setListener(new UMShareListener(new IUMShareCallBack()
        {
            @Override
            public void onSuccess(String shareChannel, String message)
            {
                if (callBack == null)
                    return;
                callBack.onSuccess(shareChannel, message);
            }

            @Override
            public void onFailure(String shareChannel, String message, Throwable throwable)
            {
                if (callBack == null)
                    return;
                callBack.onFail(shareChannel, message, throwable);
            }
        }));
        // Must follow setListener, because UMShareAction passes the listener it holds at this
        // moment into the board click callback; a later setListener would not reach it.
        action.setShareInfo(infoBO);
        // The board is opened on the activity's UI thread through runOnUiThread.
        action.start();
    }

    @Override
    public void onActivityResult(@NonNull Context context, int requestCode, int resultCode, @Nullable Intent data)
    {
        // Results are handed to UMShareAPI for the given context, so the host must forward its own
        // onActivityResult here.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty router hook; platform setup happens in initSocialShare.
     */
    @Override
    public void init(@NonNull Context context)
    {

    }
}
