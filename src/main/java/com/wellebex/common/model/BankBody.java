package com.wellebex.common.model;

/**
 * A bank linked to the futures account (bank list, function 452). The counter's showpassword
 * flag tells which passwords each transfer needs, one digit per use: the first for bank to
 * futures, the second for futures to bank, the third the account type of the link (1 bank-futures
 * transfer). A password digit is 1 fund password, 2 bank password, 3 both, 0 none; a missing digit
 * asks for both passwords, a missing account type means 1.
 */
public class BankBody {

    private String bankNo;
    private String bankName;
    private String moneyType;
    private String bankAccount;
    private String fundAccount;
    private String showPassword;

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public void setFundAccount(String fundAccount) {
        this.fundAccount = fundAccount;
    }

    public void setShowPassword(String showPassword) {
        this.showPassword = showPassword;
    }

    private int flagDigit(int index, int missing) {
        String flag = showPassword == null ? "" : showPassword.trim();
        if (flag.length() <= index || !Character.isDigit(flag.charAt(index))) {
            return missing;
        }
        return flag.charAt(index) - '0';
    }

    /** Passwords needed to move money from the bank to the futures account. */
    public int getTransferInType() {
        return flagDigit(0, 3);
    }

    /** Passwords needed to move money from the futures account to the bank. */
    public int getTransferOutType() {
        return flagDigit(1, 3);
    }

    public int getAccountType() {
        return flagDigit(2, 1);
    }
}
