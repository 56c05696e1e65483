package com.wellebex.business.home.manager;

import com.wellebex.business.base.BaseView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The views of the main screen: view key ("1-4", "trade" ...) to its title and BaseView class.
 * Modules register theirs at start-up; UiManager creates them from here.
 */
public final class ViewMapping {

    public static final class ViewItem {
        private final String key;
        private final String title;
        private final Class<? extends BaseView> viewClass;

        ViewItem(String key, String title, Class<? extends BaseView> viewClass) {
            this.key = key;
            this.title = title;
            this.viewClass = viewClass;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends BaseView> getViewClass() {
            return viewClass;
        }
    }

    private static final ViewMapping INSTANCE = new ViewMapping();
    private final Map<String, ViewItem> mapping = new LinkedHashMap<>();

    private ViewMapping() {
    }

    public static ViewMapping getInstance() {
        return INSTANCE;
    }

    /** Makes sure the mapping exists before a caller reads it. */
    public static void init() {
        getInstance();
    }

    public static Map<String, ViewItem> getMapping() {
        return INSTANCE.mapping;
    }

    /** A later registration of the same key replaces the earlier one. */
    public synchronized void register(String key, String title, Class<? extends BaseView> viewClass) {
        mapping.put(key, new ViewItem(key, title, viewClass));
    }
}
