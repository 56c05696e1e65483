package com.wellebex.setting.application;

import android.app.Application;

/**
 * 设置模块业务入口. The setting pages are lines of the main page table and the module keeps no
 * state of its own, so its start-up step has nothing to set up.
 */
public class SettingApplication {

    public static void init(Application application) {
    }
}
