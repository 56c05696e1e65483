// Stand-in trading counter: one client account with its funds, positions, orders and records.
package com.wellebex.standin.counter;

import java.util.ArrayList;
import java.util.List;

final class Account {
    final String fundAccount;
    String password;
    String fundPassword;
    /** Communication password (password type 3). */
    String commPassword;
    String clientName;
    String clientId;
    String initPasswdFlag = "0";
    /** User-centre data: professional flag, risk level, gender (0 male), id number, mobile, address. */
    String profFlag = "0";
    String riskLevel = "3";
    String gender = "0";
    String idNo;
    String mobile;
    String address = "北京市西城区金融大街1号";
    /** The last day (yyyyMMdd) the client's risk assessment is in force. */
    String riskEndDate = "20991231";
    /** A settlement bill of the previous trading day waits for confirmation at login. */
    boolean billPending;
    double preRights;
    /** Today's transfers in (+) and out (-). */
    double inOut;
    double realDrop;
    double fare;
    double optionBalance;
    final List<Lot> lots = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Deal> deals = new ArrayList<>();
    final List<Bank> banks = new ArrayList<>();
    final List<Transfer> transfers = new ArrayList<>();
    final List<Exercise> exercises = new ArrayList<>();

    Account(String fundAccount, String password, double funds) {
        this.fundAccount = fundAccount;
        this.password = password;
        this.fundPassword = password;
        this.commPassword = password;
        this.clientName = "客户" + fundAccount;
        this.clientId = "C" + fundAccount;
        this.preRights = funds;
        String digits = String.format("%08d", Math.abs(fundAccount.hashCode()) % 100000000);
        this.idNo = "11010219900101" + digits.substring(4);
        this.mobile = "138" + digits;
    }

    String futuresAccount(String exchType) {
        return fundAccount + (exchType == null || exchType.length() < 2 ? "0" : exchType.substring(1));
    }

    /** The account's seat at an exchange (the same for every account of this counter). */
    static String seatNo(String exchType) {
        return "00" + (exchType == null || exchType.length() < 2 ? "0" : exchType.substring(1));
    }

    /** Positions are made of lots opened at one price on one day; closes take from them. */
    static final class Lot {
        final Contract contract;
        final String bs;
        final String hedge;
        final String openDate;
        final double price;
        final int amount;
        int dropAmount;

        Lot(Contract contract, String bs, String hedge, String openDate, double price, int amount) {
            this.contract = contract;
            this.bs = bs;
            this.hedge = hedge;
            this.openDate = openDate;
            this.price = price;
            this.amount = amount;
        }

        int remaining() {
            return amount - dropAmount;
        }
    }

    static final class Order {
        String entrustNo, code, bs, direction, hedge, exchType, seatNo, timeCondition, entrustProp, time, date;
        double price, frozenMargin, frozenFare;
        int amount, businessAmount, cancelAmount;
        /** 已报, 已成, 已撤 */
        String status;
    }

    static final class Deal {
        String entrustNo, code, bs, direction, hedge, date, time;
        double price, fee;
        int amount;
        boolean option;
    }

    static final class Bank {
        String bankNo, bankName, bankAccount, bankPassword, moneyType = "0";
        /** Passwords a transfer needs, one digit each for bank to futures and futures to bank, then the
         *  account type: 1 fund password, 2 bank password, 3 both. */
        String showPassword = "211";
        double balance;
    }

    static final class Transfer {
        String entrustNo, bankNo, bankName, direction, date, time;
        /** The bank's error number and reason of a transfer the bank refused; null for a done one. */
        String bankErrorNo, cancelInfo;
        double amount;
    }

    static final class Exercise {
        String exerciseNo, code, exchType, rightsType, status, hedge;
        int amount;
    }
}
