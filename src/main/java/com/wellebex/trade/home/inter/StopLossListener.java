package com.wellebex.trade.home.inter;

/** The two buttons of the stop-loss tips dialog. */
public interface StopLossListener {

    void onConfirm();

    void onCancel();
}
