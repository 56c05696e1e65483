/*
 * Holds one launch-page advertisement as plain strings with getters and setters and no checks;
 * every field, including the valid flag and the sort number, is text, so any numeric order or flag
 * test is left to whoever reads the object.
 */
package com.wellebex.main.ad.model;

/**
 * One launch-page advertisement: id, name, image ("res:" names a file of the light package), link,
 * valid flag ("1" in use) and sort number.
 */
public class OpenPageItemDTO {
    private String openPageId;
    private String openPageName;
    private String imageUrl;
    private String jumpAddress;
    /**
     * Text, so a test for "in use" compares it with the string "1".
     */
    private String validFlag;
    /**
     * A string: sorting by it as text would put "10" before "2", so ordering needs a numeric
     * conversion.
     */
    private String sortNum;

    public String getOpenPageId() {
        return openPageId;
    }

    public void setOpenPageId(String openPageId) {
        this.openPageId = openPageId;
    }

    public String getOpenPageName() {
        return openPageName;
    }

    public void setOpenPageName(String openPageName) {
        this.openPageName = openPageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpAddress() {
        return jumpAddress;
    }

    public void setJumpAddress(String jumpAddress) {
        this.jumpAddress = jumpAddress;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }
}
