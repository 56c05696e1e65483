package com.wellebex.common.model;

/**
 * One parameter of ParamConfig. The value read is the last value set (from the server, the user
 * or local storage) or, when none is set, the configured value (built-in default, then the
 * configuration file). Only a set value counts as changed and is saved; type tells where it is
 * saved: 0 the database, 1 SharedPreferences.
 */
public class ConfigItem {

    private final String key;
    private final int type;
    private String configValue;
    private String changedValue;

    /**
     * @param reserved always 0 in the callers; kept for their argument list
     */
    public ConfigItem(String key, String defaultValue, int reserved, int type) {
        this.key = key;
        this.configValue = defaultValue;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return changedValue != null ? changedValue : configValue;
    }

    /** Sets the configured value (default layer); a changed value still wins. */
    public void setConfigValue(String value) {
        this.configValue = value;
    }

    /** Sets a changed value; null drops it, so the configured value shows again. */
    public void setValue(String value) {
        this.changedValue = value;
    }

    public String getChangedValue() {
        return changedValue;
    }
}
