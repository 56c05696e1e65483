/*
 * Returning false leaves the back key to the hosting page.
 */
package com.wellebex.business.inter;

/**
 * 页面内容（如网页）先处理返回键；已处理时返回 true。
 */
public interface OnBackListener {
    boolean handleBack();
}
