package com.wellebex.business.paHall;

import android.app.Application;

import com.wellebex.common.router.template.IProvider;

/**
 * Router-provided service with a single start-up hook that takes the Application.
 */
public interface PbMobileService extends IProvider {
    void init3(Application application);
}
