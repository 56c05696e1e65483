// Stand-in for the Getui glue's notification layout description (com.wellebex.getui, not
// available): the layout and view ids the app's own push notifications are built from.
package com.wellebex.getui;

public class GTNotificationContentInfo {

    private final int layoutId;
    private final int iconId;
    private final int iconTipId;
    private final int titleId;
    private final int textId;

    private GTNotificationContentInfo(Builder builder) {
        layoutId = builder.layoutId;
        iconId = builder.iconId;
        iconTipId = builder.iconTipId;
        titleId = builder.titleId;
        textId = builder.textId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public static class Builder {
        private int layoutId;
        private int iconId;
        private int iconTipId;
        private int titleId;
        private int textId;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIconTipId(int iconTipId) {
            this.iconTipId = iconTipId;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setTextId(int textId) {
            this.textId = textId;
            return this;
        }

        public GTNotificationContentInfo build() {
            return new GTNotificationContentInfo(this);
        }
    }
}
