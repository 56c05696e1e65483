/*
 * Callbacks from the draw-line order panel. The hand count arrives as a String, the price as a
 * double and the direction as two ints.
 */
package com.wellebex.business.inter;

/**
 * 画线下单的界面监听：手数、触发价、方向和画线状态变化时通知分时图。
 */
public interface StockDetialDrawLineTradeListener {
    void onHandChanged(String hand);

    void onPriceChanged(double price);

    /** first：买卖方向，second：开平（多空）方向 */
    void onDirectionChanged(int first, int second);

    /** 画线单已生效（有未触发的条件单）时为 true */
    void onDrawLineReady(boolean show);

    void onRedraw();

    void onShowLineChanged(boolean isHx);
}
