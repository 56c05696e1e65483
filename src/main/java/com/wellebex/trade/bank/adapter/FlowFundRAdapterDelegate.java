/*
 * Maps a list position to the holder class the adapter instantiates.
 */
package com.wellebex.trade.bank.adapter;

public interface FlowFundRAdapterDelegate<T> {
    Class<? extends FundFlowRViewHolder<T>> getHolderClass(int position);
}
