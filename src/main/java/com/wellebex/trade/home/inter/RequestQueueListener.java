package com.wellebex.trade.home.inter;

/** Told by FutureTradeNetPresenter as its queued trade queries come back. */
public interface RequestQueueListener {

    /**
     * A query's reply was stored in the session.
     *
     * @param packetName the query's key (TradeKeys fund/hold/entrust/deal_query_packet)
     * @return true to drop the queries still queued
     */
    boolean onPacketReceived(String packetName);

    /** Every query of a refresh round has been answered (or failed). */
    void onRefreshComplete();
}
