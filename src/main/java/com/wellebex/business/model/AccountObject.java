/*
 * Holds one account's identity, branch and two flags, and renders it for display as the name, a
 * colon and a masked account, plus a logged-in marker when loggedIn is set. Masking goes through
 * maskAccount, which keeps any prefix before the first "-" and hands the rest to maskSegment.
 */
package com.wellebex.business.model;

import androidx.annotation.NonNull;

/**
 * 账户对象
 *
 * @Package com.wellebex.business.model
 **/
public class AccountObject {
    private String accountId; //账户ID
    private String account; //账号
    private String remark;//备注
    private String branchCode;//所属分支
    private String name;
    private boolean loggedIn;
    private boolean enabled;

    /**
     * The fifth argument is stored in loggedIn and the sixth in enabled. Only loggedIn has a
     * setter, so enabled cannot change after construction.
     */
    public AccountObject(String account, String branchCode, String name, String accountId, boolean is_use, boolean loggedIn) {
        this.account = account;
        this.branchCode = branchCode;
        this.loggedIn = is_use;
        this.accountId = accountId;
        this.name = name;
        this.enabled = loggedIn;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean use) {
        loggedIn = use;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    @Override
    public String toString() {
        // StringBuilder(String) throws NullPointerException on null, so name must be set before
        // toString is called.
        StringBuilder builder = new StringBuilder(name);
        builder.append(":").append(maskAccount(account));
        if(loggedIn) {
            builder.append(" ( 已登录  )");
        }
        return builder.toString();
    }


    /**
     * 信息脱敏 处理为一段明文+*号+一段明文
     * @param account 待脱敏账号
     * @return 返回脱敏后的账号
     */
    private String maskAccount(String account) {
        if (account == null || account.isEmpty()) {
            return "";
        }

        // 如果包含分隔符，只处理分隔符后的部分
        if (account.contains("-")) {
            // Limit 2 splits only at the first dash, so any later dashes stay in the masked part.
            // For example "01-23456789" keeps "01-" and masks "23456789" to "23****89". A trailing
            // dash leaves an empty part, which maskSegment returns as "".
            String[] parts = account.split("-", 2);
            return parts[0] + "-" + maskSegment(parts[1]);
        }else{
            return maskSegment(account);
        }
    }

    /**
     * 执行账号脱敏
     * @param segement 需要脱敏的账号片段
     * @return 返回脱敏后的账号片段
     */
    private String maskSegment(String segement) {
        int length = segement.length();
        // 前后各保留 1/3 的长度（向下取整）
        int ke = length / 3 ;

        StringBuilder display = new StringBuilder();

        // 前 ke 位
        display.append(segement, 0, ke);

        // 中间 *
        int starLen = length - ke*2 ;
        for (int i = 0; i < starLen ; i++) {
            display.append("*");
        }
        // 后 ke 位
        display.append(segement, length-ke , length);

        return display.toString();
    }
}
