package com.wellebex.share.widget;

import android.content.Context;

import org.json.JSONObject;

/**
 * One entry of a share board: set up from its config, then shares the content it was given.
 */
public interface IShareWidget {

    void init(Context context, JSONObject config);

    void setShareCallBack(IShareCallBack callback);

    void share();
}
