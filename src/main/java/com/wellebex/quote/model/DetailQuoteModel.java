package com.wellebex.quote.model;

/**
 * A tab page of the contract detail screen: 1 F10, 2 order book and ticks, 3 intraday, 4 k-line, 5 order.
 */
public class DetailQuoteModel {
    public int id;
    public String title;
}
