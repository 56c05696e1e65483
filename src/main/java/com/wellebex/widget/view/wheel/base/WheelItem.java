package com.wellebex.widget.view.wheel.base;

/** One row of a wheel picker. */
public class WheelItem {
    private final String text;

    public WheelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
