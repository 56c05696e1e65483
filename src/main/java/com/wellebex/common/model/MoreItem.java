package com.wellebex.common.model;

/**
 * A market page of the quote pager: page id, name, the market type codes it lists (comma
 * separated), the market type and, for an option page, the underlying code.
 */
public class MoreItem {

    private String id;
    private String name;
    private String codes;
    private String type;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCodes() {
        return codes;
    }

    public void setCodes(String codes) {
        this.codes = codes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
