package com.wellebex.quote.model;

import com.wellebex.common.model.Stock;

/**
 * One row of a quote list: the contract, and which column variants the row shows.
 */
public class QuoteListModel {
    public Stock stock;
    /** 1 for a row of a market list, 0 for a watchlist row. */
    public int type;
    /** Volume-like column: 0 open interest, 1 volume, 2 day increase, 3 open-interest change %. */
    public int amountFlag = -1;
    /** Change column: 0 change, 1 change %. */
    public int riskFlag = -1;
}
