package com.wellebex.main.ad;

/**
 * The launch-screen advertisement chosen for the next start: its image (a local file path or an
 * address), name, link, countdown seconds, skip button, and the id and file version it came from.
 */
public class AdvertiseConfigModel {
    private String uniCode;
    private String versionNum;
    private String imageName;
    private String imageUrl;
    private String jumpAddress;
    private int countDown;
    private boolean showSkip;

    public String getUniCode() {
        return uniCode;
    }

    public void setUniCode(String uniCode) {
        this.uniCode = uniCode;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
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

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public boolean isShowSkip() {
        return showSkip;
    }

    public void setShowSkip(boolean showSkip) {
        this.showSkip = showSkip;
    }
}
