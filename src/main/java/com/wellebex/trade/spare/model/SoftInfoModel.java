/*
 * Plain holder for one download entry: name, company, download address and the logo's drawable
 * resource id. Values are stored as given, and the logo id stays 0 until it is set.
 */
package com.wellebex.trade.spare.model;

/**
 * 软件下载列表中的一项（参数 tl_soft_config 的一个元素）
 */
public class SoftInfoModel {
    private String name;
    private String company;
    private String downloadUrl;
    private int logoResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }
}
