/*
 * Tests how the trade module handles events posted on the global EventBus under the trade_module
 * tag. A quotes refresh of holdings makes it query positions again and store the reply on the
 * session under the account key. The set_trade_istrue event sets the runtime trade flag.
 */
package com.wellebex.trade.eventbus;

import static com.wellebex.trade.home.TradeHomeHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.common.event.EventAction;
import com.wellebex.common.model.Session;
import com.wellebex.trade.constant.TradeRunTimeValue;
import com.wellebex.trade.home.TradeHomeHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade module's events from other modules ("trade_module"). */
@RunWith(RobolectricTestRunner.class)
public class TradeEventBusHandlerTest {

    private TradeHomeHost host;
    private Session session;

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        session = host.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theQuotesRefreshOfHoldingsQueriesThePositionsAgain() throws Exception {
        // Holdings are stored under fund account and account type joined into one string, and
        // nothing is stored before the event.
        String key = session.getFundAccount() + session.getAccountType();
        assertNull(session.getHoldQuery(key));
        // A zero return code means the order of 3 lots was accepted, so the position query that
        // follows has a row to return.
        assertEquals(0, host.order("cu2908", "F3", "2", "1", 3, "78950").getReturnCode());

        EventBus.getDefault().post(new EventAction("trade_module", "event_quote_refresh_hold"));
        await(() -> session.getHoldQuery(key) != null);
        TradeQuery holds = session.getHoldQuery(key);
        assertEquals(1, holds.getRowCount());
        holds.setIndex(0);
        assertEquals("cu2908", holds.getInfoByParam("contract_code"));
        // The order sent direction "2", which the positions reply reports as 卖出.
        assertEquals("卖出", holds.getInfoByParam("entrust_bs"));
        assertEquals("3", holds.getInfoByParam("real_amount"));
    }

    @Test
    public void setTradeIsTrueRaisesTheTradeFlag() {
        // The flag is cleared first so that the assertion can only pass if the event set it.
        TradeRunTimeValue.tradeFlag = false;
        EventBus.getDefault().post(new EventAction("trade_module", "set_trade_istrue"));
        // Idling lets the bus deliver the event before the flag is read.
        TradeHomeHost.idle();
        assertTrue(TradeRunTimeValue.tradeFlag);
    }
}
