// Stand-in for the hybrid framework's core (com.wellebex.gmubase, not available): holds the
// application context, the page stack and a small key/value store; no hybrid engine.
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class HybridCore {

    private static final String PREFS = "hybrid_core_config";
    private static volatile HybridCore sInstance;

    private final Application application;
    private final PageManager pageManager = new PageManager();

    private HybridCore(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(pageManager);
    }

    /** Null until initHybridFramework has run. */
    public static HybridCore getInstance() {
        return sInstance;
    }

    /** Initialises the framework once per application (again when the application changes). */
    public static synchronized void initHybridFramework(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (sInstance != null && sInstance.application == app) {
            return;
        }
        if (sInstance != null) {
            sInstance.application.unregisterActivityLifecycleCallbacks(sInstance.pageManager);
        }
        AppConfig.init(app);
        sInstance = new HybridCore(app);
        if (context instanceof Activity) {
            // an activity already running when the framework starts is tracked from now on
            sInstance.pageManager.onActivityCreated((Activity) context, null);
        }
    }

    public Context getContext() {
        return application;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** The activity shown last, of any type. */
    public Activity getCurrentActivity() {
        return pageManager.getTopActivity();
    }

    /** Stores a framework setting; a null value removes it. */
    public void writeConfig(String key, String value) {
        SharedPreferences.Editor editor = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
