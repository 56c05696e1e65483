/*
 * Checks that CloudServerInitPacket, once started, hands its listener a token that CloudFamily on
 * the local servers issued; storage is cleared and HsConfiguration initialised before the servers
 * start, and they are stopped after each test.
 */
package com.wellebex.common.network.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CloudFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudServerInitPacketTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBUtils.getInstance(context).init();
        DBUtils.getInstance(context).clearAll();
        ShPrefUtils.getInstance(context).clear();
        HsConfiguration.getInstance().init(context);
        servers = StandInServers.start(context);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theHmacDigestOfTheAppCredentialsGetsAToken() throws Exception {
        BlockingQueue<String> tokens = new ArrayBlockingQueue<String>(1);
        CloudServerInitPacket packet = new CloudServerInitPacket();
        // The listener's token goes into a one-slot queue polled for up to 10 seconds; null means
        // no token arrived.
        packet.setListener(tokens::add);
        packet.start();

        String token = tokens.poll(10, TimeUnit.SECONDS);
        assertNotNull(token);
        assertTrue(servers.family(CloudFamily.class).isIssued(token));
    }
}
