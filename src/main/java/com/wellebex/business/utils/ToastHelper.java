/*
 * Wraps Tool.showToast with one method per fixed user message about registration, login,
 * passwords, verification codes and connection outcomes, so callers share the same wording.
 */
package com.wellebex.business.utils;

import com.wellebex.common.utils.Tool;

public class ToastHelper {

    /**
     * No input is checked here, and each method only shows its text. The rules a message states,
     * such as 6 to 16 characters, must be checked by the caller.
     */
    public static void showPasswordFormatError() {
        Tool.showToast("密码必须是6-16位的字母、数字或者下划线组成");
    }

    public static void showPhoneRegistered() {
        Tool.showToast("手机号已注册!");
    }

    public static void showAgreeTerms() {
        Tool.showToast("请同意服务条款");
    }

    public static void showPhoneNotExist() {
        Tool.showToast("手机号不存在");
    }

    public static void showPhoneOrCodeError() {
        Tool.showToast("手机号码或验证码输入有误");
    }

    public static void showPhoneLengthError() {
        Tool.showToast("请输入11位手机号！");
    }

    public static void showPasswordMismatch() {
        Tool.showToast("两次输入的密码不一致");
    }

    public static void showSuccess() {
        Tool.showToast("操作成功");
    }

    public static void showFailure() {
        Tool.showToast("操作失败");
    }

    public static void showConnectFailed() {
        Tool.showToast("连接失败,请检查网路!");
    }

    public static void showCodeSent() {
        Tool.showToast("验证码已发送");
    }

    public static void showAcceptTerms() {
        Tool.showToast("请接受服务条款");
    }

    public static void showPasswordMinLength() {
        Tool.showToast("请输入最少8位密码！");
    }
}
