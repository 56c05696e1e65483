package com.wellebex.main.utils;

/**
 * 拖动排序时列表项从 fromPosition 移到 toPosition。
 */
public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
