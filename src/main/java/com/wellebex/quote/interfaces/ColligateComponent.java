package com.wellebex.quote.interfaces;

import android.os.Bundle;

import com.wellebex.armo.sdk.common.busi.quote.QuoteRealTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.common.model.Stock;

import java.util.List;

/**
 * A part of the detail quote panel (head, order book) that is fed the contract's data.
 */
public interface ColligateComponent {

    void setStock(Stock stock);

    void setReceiveAutoData(boolean isReceive);

    /** Adds the field ids this part shows to the request for the stock. */
    void onFieldsRequested(Stock stock, List<Byte> fields);

    void onRealTimeData(Stock stock, QuoteRealTimePacket packet);

    void onFieldsData(Stock stock, QuoteFieldsPacket packet);

    void onStockChanged(Stock stock, Bundle args);

    void refresh();

    /** Shows that there is no quote (a part without such a state shows nothing else). */
    default void showNoData() {
    }
}
