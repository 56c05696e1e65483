/*
 * Shows one drawable stretched with `FIT_XY` to fill its parent in both directions, ignoring
 * aspect ratio; its `MATCH_PARENT` layout params are set at construction.
 */
package com.wellebex.winner.guide;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A guide page: one picture filling the page.
 */
public class SimplePicView extends ImageView {

    public SimplePicView(Context context, int drawableRes) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.FIT_XY);
        setImageResource(drawableRes);
    }
}
