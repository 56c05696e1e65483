/*
 * A HorizontalScrollView holding one LinearLayout of TextView tabs built from SlidingModel
 * entries, with an indicator drawn in onDraw under the tab indexed by currentTab. setView builds
 * the tabs, and setCurrentTab and tab clicks move currentTab. updateTabs then recolours every tab
 * and resets the backgrounds of the tabs that are not current. The current tab's background is
 * left as it is, for the caller to set through getmCurrentView.
 */
package com.wellebex.widget.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.widget.listener.OnTabSelectListener;

import java.util.List;

/**
 * Scrollable row of text tabs with an indicator under the current one. Tapping another tab makes
 * it current and tells the listener which tab was left (onTabReselect) and which was picked
 * (onTabSelect); the row scrolls to keep the current tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child; its children are exactly the tabs in model order, so a child
     * index equals a tab position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private OnTabSelectListener listener;
    private List<SlidingModel> models;
    private int currentTab;
    private int textSelectColor = 0xFFEB3349;
    private int textUnselectColor = 0xFF333333;
    /**
     * Resource id; 0 means each tab falls back to its model's background.
     */
    private int unselectedBackground;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the row to at least the view's width; setWillNotDraw(false) lets
        // onDraw run, since view groups skip their own drawing by default.
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels; at density 3 the indicator is 6 px tall and each tab gets 36 px
        // of side padding.
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(textSelectColor);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Rebuilds the tabs from the models; the first tab becomes current. */
    public void setView(List<SlidingModel> models) {
        this.models = models;
        tabsContainer.removeAllViews();
        currentTab = 0;
        for (int i = 0; i < models.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(models.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Copied into a final local so each click lambda keeps its own index.
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Makes the tab current without telling the listener. */
    public void setCurrentTab(int position) {
        // Out-of-range positions, including every position while there are no tabs, are ignored.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View old = tabsContainer.getChildAt(currentTab);
        // Gives the tab being left its unselected background straight away.
        if (position != currentTab && old != null) {
            old.setBackgroundResource(backgroundOf(currentTab));
        }
        currentTab = position;
        updateTabs();
        scrollToCurrentTab();
    }

    /** The view of the current tab, e.g. to give it the selected background. */
    public View getmCurrentView() {
        return tabsContainer.getChildAt(currentTab);
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabs();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Background of every tab that is not current, replacing the models' own. */
    public void setUnselectedBackground(int resId) {
        unselectedBackground = resId;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            if (i != currentTab) {
                tabsContainer.getChildAt(i).setBackgroundResource(resId);
            }
        }
    }

    private void onTabClick(int position) {
        // A click on the current tab changes nothing and calls no listener.
        if (position == currentTab) {
            return;
        }
        int old = currentTab;
        // State changes before the callbacks, so listeners already see the new current tab.
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabReselect(old, tabsContainer.getChildAt(old));
            listener.onTabSelect(position, tabsContainer.getChildAt(position));
        }
    }

    private int backgroundOf(int position) {
        // A set unselected background wins; otherwise the model's own id is used, and a position
        // with no model gets unselectedBackground, which is 0 on that path and so clears the
        // background.
        if (unselectedBackground != 0 || models == null || position >= models.size()) {
            return unselectedBackground;
        }
        return models.get(position).getBackgroundResId();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The cast holds because setView creates every child as a TextView.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            if (i != currentTab) {
                tab.setBackgroundResource(backgroundOf(i));
            }
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // Centres the tab: a 200 px tab at left 600 in a 1000 px view scrolls to 600 - 400 =
            // 200; tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        // Zero width means the tab has not been laid out yet.
        if (tab != null && tab.getWidth() > 0) {
            int height = getHeight();
            // The container sits at the left of the scroll content, so tab edges line up with the
            // scrolled canvas; the padding inset makes the bar span the text along the bottom
            // edge.
            canvas.drawRect(tab.getLeft() + tabPadding, height - indicatorHeight,
                    tab.getRight() - tabPadding, height, indicatorPaint);
        }
    }
}
