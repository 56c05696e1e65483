package com.wellebex.business.hswidget;

/**
 * Text size of the information content (news and messages), chosen in the settings. Negative
 * until the settings screen seeds it from the stored preference.
 */
public class InfoContentPopup {

    private static int textSize = -1;

    public static int getTextSize() {
        return textSize;
    }

    public static void setTextSize(int size) {
        textSize = size;
    }
}
