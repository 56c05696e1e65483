/*
 * Both touch hooks return false, so the pager never claims or consumes a gesture; child views
 * still receive their touches, but a swipe never moves the page.
 */
package com.wellebex.widget.ViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** ViewPager that the user cannot swipe; pages change only through setCurrentItem. */
public class NoSrcollViewPager extends ViewPager {
    public NoSrcollViewPager(Context context) {
        super(context);
    }

    public NoSrcollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets every touch reach the child views.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the pager itself are not consumed, so dragging does nothing.
        return false;
    }
}
