package com.wellebex.widget.sliding;

/** One tab of a SlidingTabLayout: its name and the background it has while not selected. */
public class SlidingModel {
    private String name;
    private int backgroundResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }
}
