/*
 * Defines what a stock detail quote view must accept: a refresh request, a Stock with its Realtime
 * data, and a Realtime result for automatic updates.
 */
package com.wellebex.quote.base;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;

/**
 * 个股行情详情页面接口
 */
public interface StockDetailQuoteBaseView {

    /**
     * 刷新页面
     */
    void refresh();

    /**
     * 更新页面
     */
    void updateDetail(Stock stock, Realtime realtime);

    void setAutoData(Realtime result);

}
