/*
 * Checks rules kept by RuntimeConfig and TradeInfoConfig: the kline period list, the capped
 * viewed-contract history, the session list keyed by account and server, and the trade date.
 * runtime builds a fresh RuntimeConfig with a null ParamConfig and loads it, so a second call
 * reads back what an earlier instance stored.
 */
package com.wellebex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    private RuntimeConfig runtime() {
        RuntimeConfig runtime = new RuntimeConfig(RuntimeEnvironment.getApplication(), null);
        runtime.initConfig();
        return runtime;
    }

    @Test
    public void klinePeriodsKeepOrderWithoutDuplicatesOrTheAddButton() {
        RuntimeConfig runtime = runtime();
        // Periods are kept as one colon-joined string; this value gives two entries.
        runtime.setConfig("kline_date", "1分钟:1日");
        // The new period is appended, the + entry is dropped, and the repeat of an existing period
        // adds nothing, leaving three entries in first-added order.
        runtime.addKlineDate("5分钟");
        runtime.addKlineDate("+");
        runtime.addKlineDate("1日");
        assertEquals(Arrays.asList("1分钟", "1日", "5分钟"), runtime.getKlineDateList());
        assertEquals("1分钟:1日:5分钟", runtime.getConfig("kline_date"));

        runtime.removeKlineDate("1日");
        // Removing a period that is not in the list is ignored. A fresh runtime() then shows that
        // the earlier removal was stored.
        runtime.removeKlineDate("1周");
        assertEquals(Arrays.asList("1分钟", "5分钟"), runtime().getKlineDateList());
    }

    /**
     * History entries read type_code_name, and the name here is N plus the code, for example
     * XSGE_cu2_Ncu2.
     */
    private static Stock stock(String type, String code) {
        StockInfoNew info = new StockInfoNew();
        info.setStockTypeCode(type);
        info.setCode(code);
        info.setStockName("N" + code);
        return new Stock(info);
    }

    @Test
    public void viewedContractsAreRecordedNewestLastAndCapped() {
        RuntimeConfig runtime = runtime();
        // Twenty-two contracts, cu0 to cu21, then cu5 again. The cap of 20 drops cu0 and cu1. The
        // repeat moves cu5 to the end instead of adding a copy, so the list starts at cu2 and ends
        // with cu5.
        for (int i = 0; i < 22; i++) {
            runtime.setCurrentStock(stock("XSGE", "cu" + i));
        }
        runtime.setCurrentStock(stock("XSGE", "cu5"));
        List<String> history = runtime.getSearchHistory();
        assertEquals(20, history.size());
        assertEquals("XSGE_cu2_Ncu2", history.get(0));
        assertEquals("XSGE_cu5_Ncu5", history.get(19));
        assertEquals(1, history.stream().filter("XSGE_cu5_Ncu5"::equals).count());

        runtime.clearSearchHistory();
        assertTrue(runtime.getSearchHistory().isEmpty());
    }

    private static Session session(String account, String server) {
        Session s = new Session();
        s.putInfo("fund_account", account);
        s.putInfo("trade_server", server);
        return s;
    }

    @Test
    public void sessionsAreReplacedPerAccountAndServerAndLogoutMovesOn() {
        TradeInfoConfig trade = new TradeInfoConfig(null);
        Session a = session("100", "s1");
        Session b = session("200", "s1");
        Session a2 = session("100", "s1");
        Session a3 = session("100", "s2");
        // Saving replaces a session with the same fund_account and trade_server at the end of the
        // list. a2 replaces a, and a3 differs by server and is kept, giving b, a2, a3. The true
        // flag made b current, and later saves with false leave it current.
        trade.saveSession(a, true);
        trade.saveSession(b, true);
        trade.saveSession(a2, false);
        trade.saveSession(a3, false);
        trade.setLoggedIn(true);
        assertEquals(Arrays.asList(b, a2, a3), trade.getSessions());
        assertSame(b, trade.getCurrentSession());
        assertTrue(trade.isTradeLoggedIn());

        // Logging out of b makes a2, the session after it, current, and the trade login stays on
        // while sessions remain.
        trade.logoutTrade();
        assertSame(a2, trade.getCurrentSession());
        assertTrue(trade.isTradeLoggedIn());

        // With the list cleared there is no current session, and the trade login is off.
        trade.clearSessionList();
        assertNull(trade.getCurrentSession());
        assertFalse(trade.isTradeLoggedIn());
    }

    @Test
    public void tradeDateIsTheLoginInitDate() {
        TradeInfoConfig trade = new TradeInfoConfig(null);
        Session s = session("100", "s1");
        s.putInfo("init_date", "20240105");
        trade.setCurrentSession(s);
        // getTradeDate reads init_date from the current session.
        assertEquals("20240105", trade.getTradeDate());
    }
}
