package com.wellebex.widget.superTextView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/** Menu row: a leading icon, the title and whatever trailing drawable the layout gives it. */
public class SuperTextView extends AppCompatTextView {
    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the leading icon, keeping the other compound drawables. */
    public void setIconResource(int resId) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
    }
}
