/*
 * Holds one swipe-menu button's settings, which the list reads when it builds a row's buttons.
 */
package com.wellebex.widget.view;

import android.content.Context;

/** One button of a row's swipe menu. */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    /**
     * ARGB passed straight to the button's text colour, so the default 0 gives fully transparent
     * text.
     */
    private int titleColor;
    private float titleSize;
    /**
     * 0 leaves the button without a background.
     */
    private int backgroundResId;
    /**
     * Each width is added to the row's menu width, so when every item is 0 wide the row cannot be
     * swiped open.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Size in sp; 0 keeps the default. */
    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getBackground() {
        return backgroundResId;
    }

    /** Drawable or colour resource behind the button. */
    public void setBackground(int resId) {
        this.backgroundResId = resId;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
