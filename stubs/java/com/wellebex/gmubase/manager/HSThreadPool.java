// Stand-in for the hybrid framework's HSThreadPool (com.wellebex.gmubase, not available): every
// instance hands its work to one shared pool of background threads.
package com.wellebex.gmubase.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HSThreadPool {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "hs-pool-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        POOL.execute(task);
    }
}
