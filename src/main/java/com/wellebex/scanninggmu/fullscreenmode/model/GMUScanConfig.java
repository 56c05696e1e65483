/*
 * Serializable, immutable settings for the scan page: scan type, hint texts, torch and album
 * controls, result-point images and open/exit animations. Instances are only made through
 * Builder.build, which copies every builder field into the private constructor. The defaults that
 * matter are therefore the Builder's values, not the field initializers here.
 * FullScreenScanActivity fills a Builder from page input and then hands the built config to its
 * views.
 */
package com.wellebex.scanninggmu.fullscreenmode.model;

import com.wellebex.scanninggmu.R;

import java.io.Serializable;

public class GMUScanConfig implements Serializable {

    /**
     * Fixed serialization id, so a serialized instance can still be read back while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = -5260676142223049891L;

    /**
     * 二维码
     */
    public static final String TYPE_QR = "qrcode";
    /**
     * 条形码
     */
    public static final String TYPE_BAR = "barcode";

    /**
     * Compared against TYPE_QR and TYPE_BAR when choosing the "not found" toast after an album
     * decode. Any other string is stored as is.
     */
    private String scanType;
    /**
     * 是否显示相册
     */
    private boolean showPhotoAlbum;
    /**
     * 是否震动
     */
    private boolean showVibrate;
    /**
     * 扫码提示消息
     */
    private String scanHintText;
    /**
     * 多码提示消息
     */
    private String scanResultHintText;
    /**
     * 自定义窗体效果
     */
    private int activityOpenAnime;
    /**
     * 自定义窗体消失动画
     */
    private int activityExitAnime;
    /**
     * 是否需要光照控制器
     */
    private boolean showLightController = true;
    /**
     * 光照授权控制关闭提示语
     */
    private String torchOpenTips = "";
    /**
     * 光照授权控制开启提示语
     */
    private String torchCloseTips = "";
    /**
     * 全屏扫码（或者非全屏扫码）
     */
    private boolean isFullScreenScan = false;
    /**
     * 是否显示结果点
     */
    private boolean isShowResultPoint = false;
    /**
     * 识别到二维码点的修正值
     */
    private int resultPointWithdHeight = 0;

    /**
     * The -1 initializers are replaced by the builder's drawable resource ids whenever the config
     * comes from build.
     */
    private int resultMultiPointImage = -1;

    private int resultSinglePointImage = -1;

    /**
     * Defaults to true both here and in the builder.
     */
    private boolean supportMultiQRCode = true;

    public String getScanType() {
        return scanType;
    }

    public boolean isSupportMultiQRCode() {
        return supportMultiQRCode;
    }

    public boolean isShowResultPoint() {
        return isShowResultPoint;
    }

    public int getResultPointWithdHeight() {
        return resultPointWithdHeight;
    }

    public boolean isShowPhotoAlbum() {
        return showPhotoAlbum;
    }

    public boolean isShowVibrate() {
        return showVibrate;
    }

    public String getScanHintText() {
        return scanHintText;
    }

    public String getScanResultHintText() {
        return scanResultHintText;
    }

    public int getActivityOpenAnime() {
        return activityOpenAnime;
    }

    public int getActivityExitAnime() {
        return activityExitAnime;
    }

    public boolean isShowLightController() {
        return showLightController;
    }

    public String getTorchCloseTips() {
        return torchCloseTips;
    }

    public String getTorchOpenTips() {
        return torchOpenTips;
    }

    public int getResultMultiPointImage() {
        return resultMultiPointImage;
    }

    public int getResultSinglePointImage() {
        return resultSinglePointImage;
    }

    public boolean isFullScreenScan() {
        return isFullScreenScan;
    }

    /**
     * Copies all 16 builder fields one by one. Strings are immutable and the rest are primitives,
     * so changing the builder after build leaves an already-built config unchanged.
     */
    private GMUScanConfig(Builder builder) {
        this.scanType = builder.scanType;
        this.showPhotoAlbum = builder.showPhotoAlbum;
        this.showVibrate = builder.showVibrate;
        this.scanHintText = builder.scanHintText;
        this.scanResultHintText = builder.scanResultHintText;
        this.activityOpenAnime = builder.activityOpenAnime;
        this.activityExitAnime = builder.activityExitAnime;
        this.showLightController = builder.showLightController;
        this.torchOpenTips = builder.torchOpenTips;
        this.torchCloseTips = builder.torchCloseTips;
        this.isFullScreenScan = builder.fullScreenScan;
        this.isShowResultPoint = builder.showResultPoint;
        this.resultPointWithdHeight = builder.resultPointWithdHeight;
        this.resultMultiPointImage = builder.resultMultiPointImage;
        this.resultSinglePointImage = builder.resultSinglePointImage;
        this.supportMultiQRCode = builder.supportMultiQRCode;
    }

    private GMUScanConfig() {

    }

    /**
     * Fluent builder: each setter assigns one field and returns this, so calls can be chained.
     * build can be called more than once, and each call gives a new config from the current
     * values.
     */
    public static class Builder {

        /**
         * Builder defaults. Several differ from the outer field initializers, for example
         * fullScreenScan true against false and the torch tips non-empty against "". They win
         * because the constructor copies them.
         */
        private String scanType = GMUScanConfig.TYPE_QR;
        private boolean showPhotoAlbum = true;
        private boolean showVibrate = true;
        private String scanHintText = "扫二维码/条码/小程序码";
        private String scanResultHintText = "轻触小蓝点，打开页面";
        /**
         * Default enter and exit animations are the bottom-in and bottom-out resources of this
         * module.
         */
        private int activityOpenAnime = R.anim.scan_gmu_activity_bottom_in;
        private int activityExitAnime = R.anim.scan_gmu_activity_bottom_out;
        private boolean showLightController = true;
        /**
         * The setters accept any string, including empty. FullScreenScanActivity only calls them
         * for non-empty input, so an empty page parameter keeps these defaults.
         */
        private String torchOpenTips = "轻触关闭";
        private String torchCloseTips = "轻触照亮";
        private boolean fullScreenScan = true;
        private boolean showResultPoint = true;
        private int resultPointWithdHeight = 0;
        /**
         * Default result-point drawables. FullScreenScanActivity only overrides them with positive
         * resource ids from input.
         */
        private int resultMultiPointImage = R.drawable.scangmu_full_multipoint;
        private int resultSinglePointImage = R.drawable.scangmu_full_singlepoint;
        private boolean supportMultiQRCode = true;

        /**
         * Nothing is validated. Values such as an unknown scan type or a zero image id pass
         * through as given.
         */
        public GMUScanConfig build() {
            return new GMUScanConfig(this);
        }

        public Builder setShowResultPoint(boolean showResultPoint) {
            this.showResultPoint = showResultPoint;
            return this;
        }

        public Builder setResultPointWithdHeight(int resultPointWithdHeight) {
            this.resultPointWithdHeight = resultPointWithdHeight;
            return this;
        }


        public Builder setShowPhotoAlbum(boolean showPhotoAlbum) {
            this.showPhotoAlbum = showPhotoAlbum;
            return this;
        }

        public Builder setShowVibrate(boolean showVibrate) {
            this.showVibrate = showVibrate;
            return this;
        }

        public Builder setScanHintText(String scanHintText) {
            this.scanHintText = scanHintText;
            return this;
        }

        public Builder setScanResultHintText(String scanResultHintText) {
            this.scanResultHintText = scanResultHintText;
            return this;
        }

        public Builder setActivityOpenAnime(int activityOpenAnime) {
            this.activityOpenAnime = activityOpenAnime;
            return this;
        }

        public Builder setActivityExitAnime(int activityExitAnime) {
            this.activityExitAnime = activityExitAnime;
            return this;
        }

        public Builder setShowLightController(boolean showLightController) {
            this.showLightController = showLightController;
            return this;
        }

        public Builder setTorchCloseTips(String torchCloseTips) {
            this.torchCloseTips = torchCloseTips;
            return this;
        }

        public Builder setTorchOpenTips(String torchOpenTips) {
            this.torchOpenTips = torchOpenTips;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreenScan) {
            this.fullScreenScan = fullScreenScan;
            return this;
        }

        public Builder setResultMultiPointImage(int resultMultiPointImage) {
            this.resultMultiPointImage = resultMultiPointImage;
            return this;
        }

        public Builder setSupportMultiQRCode(boolean supportMultiQRCode) {
            this.supportMultiQRCode = supportMultiQRCode;
            return this;
        }

        public Builder setResultSinglePointImage(int resultSinglePointImage) {
            this.resultSinglePointImage = resultSinglePointImage;
            return this;
        }

        /**
         * No check against TYPE_QR or TYPE_BAR. With another value, a failed album decode shows
         * neither toast.
         */
        public Builder setScanType(String scanType) {
            this.scanType = scanType;
            return this;
        }

    }

}
