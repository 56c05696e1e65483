/*
 * Works in two modes, chosen by whichever loader was called last. In scale-height mode, onMeasure
 * sets the height from the measured width times the drawable's height-to-width ratio, and FIT_XY
 * stretches the picture into exactly that box. In crop mode, the MATRIX scale type and applyCrop
 * build a scale-and-translate matrix. applyCrop reruns whenever the drawable or the size changes,
 * because either one changes the result. focusY acts as the switch between the modes: a negative
 * value means no crop.
 */
package com.wellebex.business.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Splash image. setImageScaleResource keeps the picture whole: the view is as wide as laid out
 * and as high as the picture's proportions give. loadImageResource and loadImageUrl fill the
 * view and crop the overflow; focusY (0 top .. 1 bottom) picks which part of a too-tall
 * picture stays visible.
 */
public class ResizableImageView extends ImageView {

    private boolean scaleHeight;
    /**
     * -1 turns the crop off; useCrop clamps any given value into 0..1, so crop mode always has a
     * valid focus.
     */
    private float focusY = -1;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageScaleResource(int resId) {
        scaleHeight = true;
        // Resetting focusY here makes later applyCrop calls from setImageDrawable or onSizeChanged
        // leave the FIT_XY picture alone.
        focusY = -1;
        setScaleType(ScaleType.FIT_XY);
        setImageResource(resId);
        // The required height depends on the new picture, so a new measure pass is requested.
        requestLayout();
    }

    public void loadImageResource(int resId, float focusY) {
        useCrop(focusY);
        setImageResource(resId);
        // ImageView.setImageResource does not go through setImageDrawable, so the matrix is
        // applied explicitly here.
        applyCrop();
    }

    public void loadImageUrl(String url, float focusY) {
        useCrop(focusY);
        Glide.with(getContext()).load(url).into(new CustomViewTarget<ImageView, Drawable>(this) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Going through the overridden setImageDrawable applies the crop to the loaded
                // picture.
                setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                setImageDrawable(placeholder);
            }
        });
    }

    private void useCrop(float focusY) {
        scaleHeight = false;
        this.focusY = Math.max(0, Math.min(1, focusY));
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCrop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (scaleHeight && d != null && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a measured width of 1080 and a 750×1334 picture give 1080*1334/750 = 1920,
            // because integer division drops the .96.
            setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyCrop();
    }

    private void applyCrop() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (focusY < 0 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Taking the larger ratio gives a cover scale: the picture fills both dimensions and
        // overflows in at most one of them.
        float scale = Math.max((float) viewWidth / d.getIntrinsicWidth(),
                (float) viewHeight / d.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Horizontal overflow is split evenly on both sides. Example of the vertical shift: a
        // 1080×1920 view with a 1080×2400 picture gives scale 1 and dy = -480*focusY. So focusY 0
        // shows the top, 0.5 moves the picture up 240 px to centre it, and 1 shows the bottom.
        matrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2,
                (viewHeight - d.getIntrinsicHeight() * scale) * focusY);
        setImageMatrix(matrix);
    }
}
