package com.wellebex.widget.listener;

import android.view.View;

/** Tab changes of a SlidingTabLayout. */
public interface OnTabSelectListener {
    /** The tab at position became the current one. */
    void onTabSelect(int position, View tabView);

    /** The tab at position stopped being the current one, because another tab was picked. */
    void onTabReselect(int position, View tabView);
}
