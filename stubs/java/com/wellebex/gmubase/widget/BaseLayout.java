// Stand-in for the hybrid framework's page layout (com.wellebex.gmubase, not available): a
// status-bar spacer, the header and the content column, one under the other. A floating ball
// (AssistiveTouch) can take its touch and layout events.
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.frameworkgmu.AssistiveTouchListener;
import com.wellebex.gmubase.utils.StatusBarUitl;

public class BaseLayout extends RelativeLayout {

    private final View fillView;
    private final Header header;
    private final LinearLayout content;
    private AssistiveTouchListener assistiveTouchListener;

    public BaseLayout(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        fillView = new View(context);
        fillView.setVisibility(GONE);
        column.addView(fillView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

        header = new Header(context);
        column.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        content = new LinearLayout(context);
        column.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public LinearLayout getContent() {
        return content;
    }

    public Header getHeader() {
        return header;
    }

    /** The spacer above the header that takes the status bar's place in immersive mode. */
    public View getfillEmptyPostionView() {
        return fillView;
    }

    public int getStatusBarHeight() {
        return StatusBarUitl.getStatusBarHeight(getContext());
    }

    public void setAssistiveTouchListener(AssistiveTouchListener listener) {
        this.assistiveTouchListener = listener;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return assistiveTouchListener != null ? assistiveTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return assistiveTouchListener != null ? assistiveTouchListener.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (assistiveTouchListener != null) {
            assistiveTouchListener.computeScroll();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (assistiveTouchListener != null) {
            assistiveTouchListener.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
}
