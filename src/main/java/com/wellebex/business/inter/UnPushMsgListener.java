/*
 * Three callbacks from the automatic login: success, a state change and the account check.
 */
package com.wellebex.business.inter;

/**
 * 用户中心自动登录（UnPushMsgUtils.restoreLogin）的结果。
 */
public interface UnPushMsgListener {
    void onLoginSuccess();

    /** 登录失败或出错时为 false */
    void onLoginStateChanged(boolean loggedIn);

    /** 是否查到绑定的开户客户 */
    void onCheckResult(boolean hasAccount);
}
