package com.wellebex.quote.interfaces;

/**
 * Called by the k-line chart when it is scrolled to its oldest bar and needs earlier bars.
 */
public interface KlineHistroyListener {

    /** Bars before the given date (yyyyMMdd) and time (HHmm) are wanted. */
    void onRequestHistory(long date, long time);

    void onLastBarIndex(int lastBarIndex);
}
