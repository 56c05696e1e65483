/*
 * Three callbacks, one for each share field, each taking a CharSequence.
 */
package com.wellebex.business.inter;

/**
 * 页面向分享功能提供标题、地址和描述。
 */
public interface OnShareDataFill {
    void onFillTitle(CharSequence title);

    void onFillUrl(CharSequence url);

    void onFillDescription(CharSequence description);
}
