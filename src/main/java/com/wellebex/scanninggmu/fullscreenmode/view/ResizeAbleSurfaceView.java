/*
 * SurfaceView whose measured size can be pinned to fixed pixel values. While both stored values
 * are -1, the view measures normally. setFixedDimensions stores the values, sets the surface
 * buffer to the same size and requests layout, so onMeasure runs again and reports that size.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ResizeAbleSurfaceView extends SurfaceView {

    private int fixedWidth = -1;
    private int fixedHeight = -1;

    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must differ from -1. If either is -1, the parent's measure specs apply as
        // usual.
        if (-1 != fixedWidth && -1 != fixedHeight) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFixedDimensions(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        // Sets the surface buffer size as well as the view size, so the drawing surface and the
        // view match.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

}
