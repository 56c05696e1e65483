package com.wellebex.common.model;

/**
 * A product of a cloud market config (cloud XML): its name and code.
 */
public class CloudCodeConfig {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
