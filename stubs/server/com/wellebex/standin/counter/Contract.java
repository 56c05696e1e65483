// Stand-in trading counter: one tradable contract.
package com.wellebex.standin.counter;

import java.util.Locale;

final class Contract {
    final String code;
    final String name;
    /** F1 CZCE, F2 DCE, F3 SHFE, F4 CFFEX, F5 INE, F6 GFEX. */
    final String exchType;
    /** 1 future, 2 option. */
    final String productType;
    final int perHand;
    final double marginRatio;
    final double fixedDeposit;
    final double feePerLot;
    final int decimals;
    final String expireDate;
    double lastPrice;
    final double upLimit;
    final double downLimit;

    Contract(String code, String name, String exchType, String productType, int perHand, double marginRatio,
             double feePerLot, int decimals, String expireDate, double lastPrice) {
        this.code = code;
        this.name = name;
        this.exchType = exchType;
        this.productType = productType;
        this.perHand = perHand;
        this.marginRatio = marginRatio;
        this.fixedDeposit = 0;
        this.feePerLot = feePerLot;
        this.decimals = decimals;
        this.expireDate = expireDate;
        this.lastPrice = lastPrice;
        this.upLimit = lastPrice * 1.1;
        this.downLimit = lastPrice * 0.9;
    }

    /** Margin for lots at a price. */
    double margin(double price, int lots) {
        return price * perHand * marginRatio * lots + fixedDeposit * lots;
    }

    /** SHFE and INE keep today's and older positions apart (close today is its own direction). */
    boolean splitsToday() {
        return "F3".equals(exchType) || "F5".equals(exchType);
    }

    String price(double p) {
        return String.format(Locale.ROOT, "%." + decimals + "f", p);
    }
}
