/*
 * Sets up the router with the application first, then the database and cached configuration, and
 * exposes the content provider's context as the Application.
 */
package com.wellebex.common.application;

import android.app.Application;

import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;

/**
 * 公共初始化部分
 */
public class CommonApplication {

    public static void init(Application app) {
        JTRouter.init(app);
        _CommonApplication.init();
    }

    public static Application getApplication() {
        return (Application) MyContentProvider.getAppContext();
    }

}
