/*
 * Shares a web page through the share SDK when a platform is picked on the share board. onclick
 * builds a UMWeb from the info object's url, title and description, adds a thumbnail chosen by
 * getThumb, and starts a ShareAction on the stored activity. The stored listener receives the
 * outcome. The info object is read at click time, not when the listener is built.
 */
package com.wellebex.social.umeng.template;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.social.model.JTSocialShareImageBO;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

/**
 * The platform picked on the share board gets the page: url, title, description and a thumbnail
 * from a resource id, a file path or a bitmap.
 */
public class UMShareBoardListener implements ShareBoardlistener
{
    private final JTSocialShareInfoBO infoBO;
    private final Activity activity;
    private final UMShareListener listener;

    public UMShareBoardListener(JTSocialShareInfoBO infoBO, Activity activity, UMShareListener listener)
    {
        this.infoBO = infoBO;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onclick(SHARE_MEDIA platform)
    {
        UMWeb web = new UMWeb(infoBO.getUrl());
        web.setTitle(infoBO.getTitle());
        web.setDescription(infoBO.getDesc());
        // A null thumb leaves the page without one, since setThumb is only called with a real
        // image.
        UMImage thumb = getThumb(infoBO.getImage());
        if (thumb != null)
            web.setThumb(thumb);
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }

    /**
     * Picks the first source present in this order: bitmap, then non-empty file path, then
     * non-zero resource id. For example, an image with both a path and an id uses the path.
     * Returns null for a null image or when no source is set.
     */
    private UMImage getThumb(JTSocialShareImageBO image)
    {
        if (image == null)
            return null;
        if (image.getBitmap() != null)
            return new UMImage(activity, image.getBitmap());
        if (!TextUtils.isEmpty(image.getImagePath()))
            return new UMImage(activity, new File(image.getImagePath()));
        if (image.getImageId() != 0)
            return new UMImage(activity, image.getImageId());
        return null;
    }
}
