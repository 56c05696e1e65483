package com.wellebex.trade.home.inter;

import android.view.View;

/** A tap on a row of the positions list. */
public interface HoldItemClick {

    /**
     * @param quickClick whether a second tap soon after counts as a double tap
     */
    void onHoldItemClick(View v, int position, boolean quickClick);
}
