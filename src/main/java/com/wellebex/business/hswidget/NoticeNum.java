package com.wellebex.business.hswidget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.business.R;

/**
 * Page indicator under a pager: one dot per page, the dot of the current page selected and
 * drawn in the selected colour.
 */
public class NoticeNum extends LinearLayout {

    private int selectedColor;
    private int normalColor;
    private int currentIndex;

    public NoticeNum(Context context) {
        this(context, null);
    }

    public NoticeNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        selectedColor = getResources().getColor(R.color.bizwidgets_indicator_selected);
        normalColor = getResources().getColor(R.color.bizwidgets_indicator_normal);
    }

    /** One dot per page; the current page stays selected while it still exists, else the first. */
    public void setNum(int num) {
        removeAllViews();
        int size = dp(6);
        for (int i = 0; i < num; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(dp(3), 0, dp(3), 0);
            addView(dot, lp);
        }
        setCurrentIndex(currentIndex < num ? currentIndex : 0);
    }

    /** Colour resources of the selected and of the other dots. */
    public void setIndicatorColors(int selectedColorRes, int normalColorRes) {
        selectedColor = getResources().getColor(selectedColorRes);
        normalColor = getResources().getColor(normalColorRes);
        setCurrentIndex(currentIndex);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == index);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == index ? selectedColor : normalColor);
            dot.setBackground(shape);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
