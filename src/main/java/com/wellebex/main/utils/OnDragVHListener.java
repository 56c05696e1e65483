package com.wellebex.main.utils;

/**
 * 列表项被拖动选中与放下。
 */
public interface OnDragVHListener {
    void onDragSelected();

    void onDragClear();
}
