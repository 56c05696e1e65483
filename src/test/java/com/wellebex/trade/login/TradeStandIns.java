package com.wellebex.trade.login;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.armo.sdk.common.net.FrameCodec;
import com.wellebex.business.application.BusinessApplication;
import com.wellebex.business.receiver.CounterLogin;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.router.JTRouter;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.counter.Counter;
import com.wellebex.standin.counter.CounterServer;
import com.wellebex.trade.R;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test help: the stand-ins started and the app pointed at them, the trade page table loaded, and
 * the trade connection on a counter that keeps the requests it gets.
 */
public final class TradeStandIns {

    public final StandInServers servers;
    public final Counter counter;
    private final CounterServer counterServer;
    /**
     * A copy-on-write list lets requests() iterate over a snapshot while the counter keeps adding
     * frames.
     */
    private final List<FrameCodec.Frame> received = new CopyOnWriteArrayList<>();

    public TradeStandIns(Application app) throws IOException {
        new MyContentProvider().attachInfo(app, null);
        DBUtils db = DBUtils.getInstance(app);
        db.init();
        // Clearing the database keeps data from an earlier test out of this one.
        db.clearAll();
        JTRouter.init(app);
        HybridCore.initHybridFramework(app);
        servers = StandInServers.start(app);
        HsConfiguration.getInstance().init(app);
        BusinessApplication.init(app);
        PageConfig.getInstance(app).loadConfig(R.raw.trade_page_config);
        MacsNetManager.setKickedOut(false);
        counter = new Counter() {
            @Override
            public synchronized FrameCodec.Frame handle(FrameCodec.Frame req, Link link) {
                // The frame is recorded before super.handle runs, so it is kept even when handling
                // fails.
                received.add(req);
                return super.handle(req, link);
            }
        };
        counterServer = CounterServer.start(counter, 0);
        // From here on the app's trade requests go to this counter's address.
        CounterLogin.connect(counterServer.getAddress());
    }

    /** The request bodies of a function the counter got, in order. */
    public List<FrameCodec.Table> requests(int systemNo, int functionId) {
        List<FrameCodec.Table> list = new ArrayList<>();
        for (FrameCodec.Frame f : received) {
            if (f.systemNo == systemNo && f.functionId == functionId) {
                // A frame with no body still counts, as an empty table with the same system number
                // and function id, so callers can count calls that carry no fields.
                list.add(f.body == null ? new FrameCodec.Table(systemNo, functionId) : FrameCodec.Table.decode(f.body));
            }
        }
        return list;
    }

    public void stop() {
        // The app's connections are closed first, so they are not left talking to a counter that
        // is shutting down.
        MacsNetManager.closeServiceNetwork();
        MacsNetManager.closeTradeNetwork();
        counterServer.stop();
        servers.stop();
    }

    /** Runs the main looper until done holds (20 s at most: CI machines are slow). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms, then runs the main looper so replies posted to the main thread
        // get handled; the loop ends after 20 s or once the condition holds, and the condition is
        // checked once more afterwards, so success at the deadline still passes.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
