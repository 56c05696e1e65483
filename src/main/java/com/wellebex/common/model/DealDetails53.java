/*
 * Wraps the tick list, which starts empty, so reading it before setItems gives zero items rather
 * than null.
 */
package com.wellebex.common.model;

import java.util.ArrayList;

/**
 * The tick list of one contract (function 6005).
 */
public class DealDetails53 {

    private ArrayList<StockTickItem53> items = new ArrayList<>();

    public ArrayList<StockTickItem53> getItems() {
        return items;
    }

    public void setItems(ArrayList<StockTickItem53> items) {
        this.items = items;
    }
}
