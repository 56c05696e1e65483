package com.wellebex.widget.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons a SwipeMenuCreator builds for rows of one adapter view type. */
public class SwipeMenu {
    private final Context context;
    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
    }

    /** The adapter view type of the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
