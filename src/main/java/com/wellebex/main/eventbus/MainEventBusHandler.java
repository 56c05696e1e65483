package com.wellebex.main.eventbus;

import android.app.Activity;

import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.event.ModuleEventInterface;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.main.activity.HsMainActivity;

/**
 * Handles the events posted to "main_module": a bound account found by the account query
 * (set_bindaccount) becomes the current one; after a trade login started from the trade tab
 * (setNewsStatusBar2) the main screen sets its status bar again.
 */
public class MainEventBusHandler implements ModuleEventInterface {
    @Override
    public void handleEvent(Object event) {
        EventAction eventAction = (EventAction) event;
        if ("set_bindaccount".equals(eventAction.getAction())) {
            if (eventAction.getData() instanceof BindAccountModel) {
                BindAccountconfig.currentBindAccount = (BindAccountModel) eventAction.getData();
            }
        } else if ("setNewsStatusBar2".equals(eventAction.getAction())) {
            for (Activity activity : HsActivityManager.getInstance().getActivityStack()) {
                if (activity instanceof HsMainActivity && !activity.isFinishing()) {
                    ((HsMainActivity) activity).setImmersiveMode(BaseModuleTools.isImmersiveEnabled());
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "main_module";
    }
}
