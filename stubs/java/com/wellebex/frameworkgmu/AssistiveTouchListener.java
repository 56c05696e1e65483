// Stand-in for the hybrid framework's floating-ball listener (declared by the framework library
// in the frameworkgmu package, not available): BaseLayout hands its touch and layout events to it.
package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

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
