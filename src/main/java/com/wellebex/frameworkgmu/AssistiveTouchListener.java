package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

/** Receives the page layout's touch and layout events for the floating ball (AssistiveTouch). */
public interface AssistiveTouchListener {
    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void computeScroll();

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void hiddenDragBall();

    void showDragBall();
}
