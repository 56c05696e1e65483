// Stand-in for the PDF viewer library's DefaultScrollHandle (com.github.barteksc.pdfviewer, not
// available): a page-number tab on the right edge that follows the scroll and can be dragged.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The handle is a TextView itself and always sits on the right edge, whereas the library's handle
 * is a RelativeLayout holding its text and moves to the bottom edge when the view swipes
 * horizontally.
 */
public class DefaultScrollHandle extends TextView implements ScrollHandle {

    private static final long HIDE_DELAY = 1000;
    private PDFView pdfView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFDDDDDD);
        background.setCornerRadius(dp(8));
        setBackground(background);
        setVisibility(INVISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setupLayout(PDFView view) {
        pdfView = view;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(48), dp(32));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(this, lp);
    }

    @Override
    public void destroyLayout() {
        if (pdfView != null) {
            pdfView.removeView(this);
            pdfView = null;
        }
    }

    @Override
    public void setScroll(float position) {
        if (pdfView != null) {
            setY(position * Math.max(0, pdfView.getHeight() - getHeight()));
        }
    }

    @Override
    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }

    @Override
    public void show() {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
    }

    @Override
    public void hideDelayed() {
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfView == null || pdfView.getHeight() <= getHeight()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                show();
                int[] origin = new int[2];
                pdfView.getLocationOnScreen(origin);
                float y = event.getRawY() - origin[1] - getHeight() / 2f;
                pdfView.setPositionOffset(Math.max(0f, Math.min(1f, y / (pdfView.getHeight() - getHeight()))));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideDelayed();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
