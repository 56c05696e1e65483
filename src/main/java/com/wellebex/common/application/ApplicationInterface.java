package com.wellebex.common.application;

import android.app.Application;

/**
 * A module's start-up hook, listed in the manifest and run by the app initializer.
 */
public interface ApplicationInterface {

    void init(Application application);
}
