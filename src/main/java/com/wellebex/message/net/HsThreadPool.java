/*
 * Wraps a ThreadPoolExecutor for asynchronous sends; because its work queue is unbounded, the
 * executor never starts more than its 2 core threads. shutdown uses shutdownNow, which interrupts
 * running sends and drops queued ones, then clears the executor.
 */
package com.wellebex.message.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HsThreadPool {

	private LinkedBlockingQueue workQueue;
	private ThreadPoolExecutor executor;

	public HsThreadPool() {
		workQueue = new LinkedBlockingQueue();
		executor = new ThreadPoolExecutor(2, 4, 1, TimeUnit.MINUTES, workQueue) {

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
			}
		};
	}
	
	public ThreadPoolExecutor getExecutor() {
		return executor;
	}
	
	public synchronized void shutdown() {
		if(executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		
	}
}
