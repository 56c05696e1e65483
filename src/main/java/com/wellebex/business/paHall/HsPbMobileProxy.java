/*
 * Looks up the PbMobileService implementation through the router and forwards the Application to
 * its init3. If no service is registered, init does nothing.
 */
package com.wellebex.business.paHall;

import android.app.Application;

import com.wellebex.common.router.JTRouter;

public final class HsPbMobileProxy {
    public static void init(Application application) {
        PbMobileService service = getService();
        if (service == null)
            return;
        else
            service.init3(application);
    }

    private static PbMobileService getService() {
        return JTRouter.getInstance().getService(PbMobileService.class);
    }
}
