/*
 * One process-wide list shared by pages. The public field and getStockList return the same mutable
 * list, so a page that replaces or clears it changes what every other page sees.
 */
package com.wellebex.common.config;

import com.wellebex.common.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面间共享的合约列表：行情列表点进详情时放入，详情页上下滑动在其中切换合约。
 */
public class ActivityShareData {

    private static final ActivityShareData INSTANCE = new ActivityShareData();

    public List<Stock> stockList = new ArrayList<Stock>();

    public static ActivityShareData getInstance() {
        return INSTANCE;
    }

    public List<Stock> getStockList() {
        return stockList;
    }
}
