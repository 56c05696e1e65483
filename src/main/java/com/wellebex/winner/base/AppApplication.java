package com.wellebex.winner.base;

import android.app.Application;

/**
 * The app's Application (named in the manifest). The start-up work runs from the launch screen
 * through {@link AppInitializer}, after which this module's part is {@link #init(Application)}.
 */
public class AppApplication extends Application {

    private static volatile Application application;

    /** The app module's step of the start-up: remembers the running application once. */
    public static void init(Application app) {
        if (application == null) {
            application = app;
        }
    }
}
