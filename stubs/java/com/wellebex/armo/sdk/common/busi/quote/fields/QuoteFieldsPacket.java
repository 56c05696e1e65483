// Stand-in for the armo network SDK: static fields of one contract.
package com.wellebex.armo.sdk.common.busi.quote.fields;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** Columns: settlement_price, prev_close_price, share_capital, circulation_shares, total_shares. */
public class QuoteFieldsPacket extends TablePacket {
    public QuoteFieldsPacket(byte[] body) {
        super(body);
    }

    public float getSettlementPrice() {
        return number("settlement_price");
    }

    public float getPrevClosePrice() {
        return number("prev_close_price");
    }

    public float getShareCapital() {
        return number("share_capital");
    }

    public float getCirculationShares() {
        return number("circulation_shares");
    }

    public float getTotalShares() {
        return number("total_shares");
    }

    /** Drops the rows once they have been read. */
    public void clear() {
        table.rows.clear();
        received.clear();
    }

    private float number(String column) {
        String v = getInfoByParam(column);
        try {
            return v == null || v.isEmpty() ? 0f : Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
