// Stand-in for the armo network SDK: the thread that hands received data to application code.
package com.wellebex.armo.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkDataWorker {
    private static final NetworkDataWorker INSTANCE = new NetworkDataWorker();
    private ExecutorService executor;

    public static NetworkDataWorker getInstance() {
        return INSTANCE;
    }

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "armo-data-worker");
                t.setDaemon(true);
                return t;
            });
        }
        executor.execute(task);
    }

    /** Stops the worker; tasks not yet run are dropped. A later execute starts a new one. */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
