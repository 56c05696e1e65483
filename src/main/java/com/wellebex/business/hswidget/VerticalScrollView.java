/*
 * Reports every scroll of the view to one optional listener after ScrollView has handled the
 * scroll itself, so a page can change its title bar as the content moves.
 */
package com.wellebex.business.hswidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, so a page can fade its title bar in.
 */
public class VerticalScrollView extends ScrollView {

    /**
     * Receives the same four values as View.onScrollChanged: the new horizontal and vertical
     * scroll position, then the old ones, in pixels.
     */
    public interface OnScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChanged onScrollChanged;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        this.onScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling works exactly as in a plain ScrollView.
        if (onScrollChanged != null) {
            onScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
