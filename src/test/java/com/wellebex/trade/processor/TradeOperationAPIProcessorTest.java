/*
 * The test takes the TRADE_OPERATION processor from OpenAPIFactory and calls it with "check" and
 * "logout", reading its answers as the strings "true" and "false". The class registers itself on
 * the default EventBus after login and records the action of each EventAction it receives. After
 * logout, the session is gone, the last event is trade_login_invalid, and both calls return
 * "false".
 */
package com.wellebex.trade.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wellebex.business.processor.OpenAPIProcessor;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.event.EventAction;
import com.wellebex.trade.home.TradeHomeHost;
import com.wellebex.winner.factory.OpenAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The open API's "TradeOperation": whether an account is the one logged in, and its logout. */
@RunWith(RobolectricTestRunner.class)
public class TradeOperationAPIProcessorTest {

    private TradeHomeHost host;
    /**
     * Actions are kept in the order received, and only the last one is checked.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventAction event) {
        events.add(event.getAction());
    }

    @Before
    public void setUp() throws Exception {
        host = new TradeHomeHost(RuntimeEnvironment.getApplication());
        host.login();
        // Registering after host.login() means only events posted from then on are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering before host.stop() keeps events from shutdown out of the list.
        EventBus.getDefault().unregister(this);
        host.stop();
    }

    @Test
    public void onlyTheLoggedInAccountChecksAndLoggingOutEndsItsSession() {
        OpenAPIProcessor processor = (OpenAPIProcessor) new OpenAPIFactory().createProcessor(OpenAPIFactory.TRADE_OPERATION);
        assertEquals("true", processor.process("check", TradeHomeHost.ACCOUNT));
        assertEquals("false", processor.process("check", "99999"));

        assertEquals("true", processor.process("logout", null));
        assertNull(HsConfiguration.getInstance().getTradeInfoConfig().getCurrentSession());
        assertFalse(HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn());
        assertEquals("trade_login_invalid", events.get(events.size() - 1));
        assertEquals("false", processor.process("check", TradeHomeHost.ACCOUNT));
        // A second logout with no session left answers "false".
        assertEquals("false", processor.process("logout", null));
    }
}
