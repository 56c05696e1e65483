/*
 * Groups a market's name and platform code with its products; the product list starts empty, so
 * products can be added before any setter runs.
 */
package com.wellebex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A market of the cloud config (cloud XML): its name, platform code and products.
 */
public class CloudMarketConfig {

    private String name;
    private String platformCode;
    private List<CloudCodeConfig> codeConfigs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public List<CloudCodeConfig> getCodeConfigs() {
        return codeConfigs;
    }

    /**
     * Stores the given list itself, not a copy; null here makes getCodeConfigs return null.
     */
    public void setCodeConfigs(List<CloudCodeConfig> codeConfigs) {
        this.codeConfigs = codeConfigs;
    }
}
