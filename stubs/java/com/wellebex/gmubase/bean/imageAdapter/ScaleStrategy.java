// Stand-in for the hybrid framework's image scale option (com.wellebex.gmubase, not available).
package com.wellebex.gmubase.bean.imageAdapter;

public enum ScaleStrategy {
    NONE, CENTER_CROP, FIT_CENTER
}
