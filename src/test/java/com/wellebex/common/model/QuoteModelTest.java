/*
 * Checks the rules the quote models follow when deriving values. Stock works out price text,
 * change and percent change from whichever reference price is set, and takes the product kind from
 * its code. DataCenterMessage returns its data only when that fits the caller's expected type.
 * Realtime builds its Stock from its own code, type and name. StockInfoNew compares by code and
 * type code, and ConfigItem falls back to a configured value.
 */
package com.wellebex.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteModelTest {

    @Test
    public void changeIsTakenAgainstPreviousSettlementElsePreviousClose() {
        Stock stock = new Stock();
        // Before any price is set, both texts show the placeholder -- rather than 0.
        assertEquals("--", stock.getNewPriceStr());
        assertEquals("--", stock.getAnyPersent());

        stock.setNewPrice(3520.0);
        stock.setPrevClosePrice(3400.0);
        assertEquals("3520", stock.getNewPriceStr());
        // With only a previous close, the change is 3520 - 3400 = 120 and the percent is 120 /
        // 3400 * 100 = 3.529..., shown to two places as 3.53.
        assertEquals("120", stock.getUpDownNum());
        assertEquals("3.53", stock.getAnyPersent());

        stock.setPrevSettlementPrice(3600.0);
        // Once a previous settlement exists it is used instead of the close: 3520 - 3600 = -80,
        // and -80 / 3600 * 100 = -2.222..., shown as -2.22.
        assertEquals("-80", stock.getUpDownNum());
        assertEquals("-2.22", stock.getAnyPersent());

        // A percent set by hand overrides the computed one until it is set back to null, after
        // which the computed -2.22 returns.
        stock.setAnyPersent("1.00");
        assertEquals("1.00", stock.getAnyPersent());
        stock.setAnyPersent(null);
        assertEquals("-2.22", stock.getAnyPersent());
    }

    @Test
    public void productKindIsTheLeadingLettersOfTheCode() {
        Stock option = new Stock();
        // Only the leading letters count, in their original case, so the month, the C or P and the
        // strike are dropped: m and IO.
        option.setCodeAndType("m2405-C-3000", "XDCE-O");
        assertEquals("m", option.getStockKind());
        option.setCodeAndType("IO2406-P-3600", "CCFX");
        assertEquals("IO", option.getStockKind());
    }

    @Test
    public void dataCenterResultIsReturnedOnlyWhenOfTheExpectedKind() {
        DataCenterMessage message = new DataCenterMessage();
        Realtime fallback = new Realtime();
        // With no data stored, getData returns its fallback argument.
        assertSame(fallback, message.getData(fallback));

        ArrayList<Realtime> quotes = new ArrayList<>();
        message.setData(quotes);
        assertSame(quotes, message.getData(new ArrayList<Realtime>()));
        // The stored value is an ArrayList, so a Realtime fallback is returned as it is, while an
        // ArrayList argument gets the stored list.
        assertSame(fallback, message.getData(fallback));
        // With null as the fallback the stored list still comes back, typed only by the
        // assignment.
        List<Realtime> untyped = message.getData(null);
        assertSame(quotes, untyped);
    }

    @Test
    public void quoteGivesItsContractFromCodeTypeAndName() {
        Realtime realtime = new Realtime();
        assertNull(realtime.getStockInfo());
        realtime.setCodeAndType("cu2405", "XSGE");
        realtime.setStockName("沪铜2405");

        Stock stock = realtime.getStock();
        assertEquals("cu2405", stock.getCode());
        assertEquals("XSGE", stock.getStockTypeCode());
        assertEquals("沪铜2405", stock.getStockName());
        // getStockInfo returns the same StockInfoNew object that the Stock holds.
        assertSame(stock.getmCodeInfoNew(), realtime.getStockInfo());

        realtime.setCodeAndType("cu2406", "XSGE");
        // A new code is reflected by getStock, so callers see the new contract.
        assertEquals("cu2406", realtime.getStock().getCode());
    }

    @Test
    public void contractsAreTheSameByCodeAndTypeCodeIgnoringCase() {
        // The short argument and the name take no part in equality: a and b differ in both and in
        // the case of the type code, yet they hash and compare equal. a and c differ only in the
        // case of the code and are not equal.
        StockInfoNew a = new StockInfoNew("cu2405", (short) 16385);
        a.setStockTypeCode("XSGE");
        StockInfoNew b = new StockInfoNew("cu2405", (short) 0);
        b.setStockTypeCode("xsge");
        b.setStockName("沪铜");
        StockInfoNew c = new StockInfoNew("CU2405", (short) 16385);
        c.setStockTypeCode("XSGE");

        Map<StockInfoNew, String> listeners = new HashMap<>();
        listeners.put(a, "detail");
        assertEquals("detail", listeners.get(b));
        assertNotEquals(a, c);
        // 16385 is 0x4001; getMarket gives the 0x4000 part and getKind the remaining 1.
        assertEquals(0x4000, a.getMarket());
        assertEquals(1, a.getKind());
    }

    @Test
    public void configuredValueShowsAgainWhenTheChangedValueIsDropped() {
        ConfigItem item = new ConfigItem("trade_timeinterval", "1800", 0, 1);
        assertEquals("1800", item.getValue());
        assertNull(item.getChangedValue());

        item.setConfigValue("600");
        item.setValue("300");
        assertEquals("300", item.getValue());
        assertEquals("300", item.getChangedValue());

        // Clearing the changed value makes getValue show the configured 600, not the 1800 passed
        // to the constructor.
        item.setValue(null);
        assertEquals("600", item.getValue());
    }
}
