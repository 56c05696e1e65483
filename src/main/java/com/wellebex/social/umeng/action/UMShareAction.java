/*
 * Wraps Umeng's ShareAction. The constructor fixes the activity and the platforms shown,
 * setListener stores a listener, setShareInfo binds the info, activity and that listener into the
 * board click callback, and start opens the board on the UI thread. setListener must come before
 * setShareInfo, because the listener is read only at that point.
 */
package com.wellebex.social.umeng.action;

import android.app.Activity;

import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.umeng.template.UMShareBoardListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAction
{
    private final Activity activity;
    private final ShareAction shareAction;
    private UMShareListener listener;

    public UMShareAction(Activity activity, SHARE_MEDIA... medias)
    {
        this.activity = activity;
        this.shareAction = new ShareAction(this.activity);
        this.shareAction.setDisplayList(medias);
    }

    public void setListener(UMShareListener listener)
    {
        this.listener = listener;
    }

    public void setShareInfo(JTSocialShareInfoBO infoBO)
    {
        // Captures the listener held at this call; if setListener has not run, null is passed as
        // is.
        shareAction.setShareboardclickCallback(new UMShareBoardListener(infoBO, activity, listener));
    }

    public void start()
    {
        // shareAction is always created in the constructor, so only a null activity passed in
        // makes this return.
        if (activity == null || shareAction == null)
            return;
        // open() shows UI, so it is posted to the UI thread; when start is already on the UI
        // thread, runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                shareAction.open();
            }
        });
    }
}
