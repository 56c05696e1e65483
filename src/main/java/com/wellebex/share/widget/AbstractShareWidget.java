package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What a share widget shows (name, icon) and what it shares: a type ("file", "image" or text),
 * title, description, url or local path, and a bitmap for images.
 */
public abstract class AbstractShareWidget {

    protected String mWidgetName;
    protected int mWidgetIcon;
    protected Context mContext;
    protected String mType;
    protected String mTitle;
    protected String mDesc;
    protected String mUrl;
    protected Bitmap mBitmap;

    public void setShareContent(Context context, String type, String title, String desc, String url, Bitmap bitmap) {
        mContext = context;
        mType = type;
        mTitle = title;
        mDesc = desc;
        mUrl = url;
        mBitmap = bitmap;
    }
}
