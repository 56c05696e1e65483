/*
 * Refits whenever the text, the view width or either size bound changes. refit starts from the
 * maximum, jumps to a proportional estimate, then steps down a pixel at a time until the widest
 * line fits or the minimum is reached, applying the result through the superclass setter. The
 * fitting flag tells the overridden setTextSize that a size came from refit, so it is not taken as
 * the new maximum.
 */
package com.wellebex.business.hswidget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to the minimum size, until the widest line fits its
 * width. The size set through setTextSize or the layout is the largest it uses.
 */
public class AutofitTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;
    private boolean fitting;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Default minimum is half the starting size: 28px text may shrink to 14px.
        minTextSize = maxTextSize / 2;
    }

    /** Smallest size in pixels. */
    public void setMinTextSize(int minTextSizePx) {
        minTextSize = minTextSizePx;
        refit(getWidth());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            refit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height-only changes cannot affect the fit, so they skip refit.
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, so nothing is fitted until onSizeChanged supplies a width.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        float textWidth = widestLine(paint);
        if (textWidth > available) {
            // Proportional first guess: max 40px, text 300px wide and 200px available gives
            // 40*200/300, about 26.7px, never below the minimum.
            size = Math.max(minTextSize, size * available / textWidth);
            paint.setTextSize(size);
            // Text width is not exactly proportional to size, so this trims 1px at a time; it may
            // stop at the minimum with the text still too wide.
            while (size > minTextSize && widestLine(paint) > available) {
                size = Math.max(minTextSize, size - 1);
                paint.setTextSize(size);
            }
        }
        if (size != getTextSize()) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }

    private float widestLine(Paint paint) {
        float widest = 0;
        for (String line : String.valueOf(getText()).split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
