package com.wellebex.quote.model;

import com.wellebex.common.model.Stock;

import java.text.DecimalFormat;

/**
 * The contract the detail head shows last, with the price format of its market.
 */
public class ColligateHeadDataModle {
    private Stock stock;
    private DecimalFormat decimalFormat;

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public DecimalFormat getDecimalFormat() {
        return decimalFormat;
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }
}
