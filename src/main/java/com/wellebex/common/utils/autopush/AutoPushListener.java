package com.wellebex.common.utils.autopush;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A receiver of pushed quotes: AutoPushUtil subscribes the contracts it names and hands each
 * pushed quote to it.
 */
public interface AutoPushListener {

    /** Called with each pushed quote of a subscribed contract. */
    void receiveAuto(Realtime realtime);

    /** The contracts to subscribe, read again on each refresh. */
    CopyOnWriteArrayList<StockInfoNew> getCodeInfos();
}
