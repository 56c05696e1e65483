package com.wellebex.common.event;

/**
 * An app event on the EventBus: an action name with optional data. An event that names a module
 * ("trade_module", "main_module", "quote_module") is also handed to that module's handler by
 * {@link ModuleEventBusRouter}.
 */
public class EventAction {

    private String moduleName;
    private String action;
    private Object data;

    public EventAction() {
    }

    public EventAction(String action) {
        this.action = action;
    }

    public EventAction(String moduleName, String action) {
        this.moduleName = moduleName;
        this.action = action;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
