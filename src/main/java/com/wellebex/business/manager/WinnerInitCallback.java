/*
 * A single boolean callback, which is false when initialisation did not succeed.
 */
package com.wellebex.business.manager;

/**
 * HsWinnerBaseManager 初始化完成（或失败）时的回调。
 */
public interface WinnerInitCallback {
    void onInitResult(boolean success);
}
