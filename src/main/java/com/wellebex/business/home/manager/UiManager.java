package com.wellebex.business.home.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.business.base.BaseView;
import com.wellebex.common.utils.HsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Shows the views of the main screen (ViewMapping) one at a time in the container the main
 * activity hands over. Observers (the bottom bar) are told the key of each view shown.
 */
public final class UiManager extends Observable {

    private static final UiManager INSTANCE = new UiManager();

    private ViewGroup container;
    private final Map<String, BaseView> views = new HashMap<>();
    private final List<String> viewStack = new ArrayList<>();
    private BaseView currentView;
    private String pendingKey;
    private Bundle pendingArguments;

    private UiManager() {
    }

    public static UiManager getInstance() {
        return INSTANCE;
    }

    /** A new container (a new main activity) drops the views made for the old one. */
    public void setContainer(ViewGroup container) {
        this.container = container;
        views.clear();
        viewStack.clear();
        currentView = null;
        if (pendingKey != null) {
            String key = pendingKey;
            pendingKey = null;
            openPage(key, pendingArguments);
        }
    }

    /**
     * Shows the view registered under the key, created on first use with the given arguments;
     * later opens hand the arguments to the existing view. Before the main screen exists the
     * request waits for its container.
     */
    public void openPage(String key, Bundle arguments) {
        ViewMapping.ViewItem item = ViewMapping.getMapping().get(key);
        if (item == null) {
            HsLog.error("UiManager", "no view for " + key);
            return;
        }
        if (container == null) {
            pendingKey = key;
            pendingArguments = arguments;
            return;
        }
        BaseView view = views.get(key);
        if (view == null) {
            view = createView(item, container.getContext(), arguments);
            if (view == null) {
                return;
            }
            views.put(key, view);
        } else if (arguments != null) {
            view.setArguments(arguments);
        }
        if (view != currentView) {
            if (currentView != null) {
                currentView.onPageHide();
            }
            container.removeAllViews();
            View root = view.getRootView();
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = view;
        }
        viewStack.remove(key);
        viewStack.add(key);
        view.onPageShow();
        setChanged();
        notifyObservers(key);
    }

    private BaseView createView(ViewMapping.ViewItem item, Context context, Bundle arguments) {
        try {
            return item.getViewClass().getConstructor(Context.class, String.class, Bundle.class)
                    .newInstance(context, item.getKey(), arguments);
        } catch (Exception e) {
            HsLog.error("UiManager", "cannot create view " + item.getKey() + ": " + e);
            return null;
        }
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    /** Keys of the views shown, the current one last. */
    public List<String> getViewStack() {
        return viewStack;
    }
}
