package com.wellebex.business.hswidget.header;

/**
 * One header item: its id, reported to OnWinnerHeaderListener when tapped, and either a text
 * or an icon resource. With neither, WinnerHeaderView shows the standard icon of that id.
 */
public class HeaderTypeName {
    final String id;
    final String text;
    final int iconRes;

    public HeaderTypeName(String id, String text) {
        this.id = id;
        this.text = text;
        this.iconRes = 0;
    }

    public HeaderTypeName(String id, int iconRes) {
        this.id = id;
        this.text = null;
        this.iconRes = iconRes;
    }
}
