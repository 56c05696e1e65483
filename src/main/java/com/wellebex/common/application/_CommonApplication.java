/*
 * Runs database setup and then cached-configuration loading, both with the context held by the
 * content provider rather than one passed in.
 */
package com.wellebex.common.application;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;

final class _CommonApplication {

    public static void init() {
        // HsConfiguration.init reads stored values through DBUtils in restoreUserInfo, so the
        // database is set up first.
        initDatabase();

        //加载缓存的配置信息
        initConfig();
    }

    public static Context getContext() {
        return MyContentProvider.getAppContext();
    }

    public static void initDatabase() {
        DBUtils.getInstance(getContext()).init();
    }


    public static void initConfig() {
        HsConfiguration.getInstance().init(getContext());
    }
}
