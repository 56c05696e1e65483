/*
 * Runs a daemon worker that hands queued messages, one at a time and in arrival order, to a
 * callback. enqueue adds to pending and notifies signal; the worker waits up to 1000 ms on signal,
 * moves pending into batch under queueLock, then calls the callback for each message outside the
 * lock. start may run once per thread object; restart stops, joins and replaces the thread.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsSdkMessage;

import java.util.LinkedList;

public class HsMessageThread {

	public HsMessageThread(String name, Callback cb) {
		thread = new Thread(new MessageRunnable(), name);
		thread.setDaemon(true);
		signal = new Object();
		queueLock = new Object();
		pending = new LinkedList<HsSdkMessage>();
		batch = new LinkedList<HsSdkMessage>();
		callback = cb;
		this.name = name;
	}

	public synchronized void start() {
		stopped = false;
		thread.start();
	}

	/**
	 * Notifying signal wakes the old worker from its wait so it sees stopped and ends; the join
	 * keeps the caller's interrupt flag.
	 */
	public synchronized void restart() {
		if (thread != null && thread.isAlive()) {
			stop();
			synchronized (signal) {
				signal.notifyAll();
			}
			boolean interrupted = false;
			while (thread.isAlive()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
		thread = new Thread(new MessageRunnable(), name);
		thread.setDaemon(true);
		start();
	}

	Thread thread;
	private volatile boolean stopped;

	final Object signal;

	final Object queueLock;
	LinkedList<HsSdkMessage> pending;

	LinkedList<HsSdkMessage> batch;
	private final String name;

	Callback callback;

	interface Callback {
		public boolean onMessage(HsSdkMessage message);
	}

	class MessageRunnable implements Runnable {

		@Override
		public void run() {
			while (!stopped) {
				try {
					dispatchPending();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	void dispatchPending() throws InterruptedException {
		synchronized (signal) {
			// Waits even when messages are already pending; a notify sent while the worker is busy
			// is lost, so such messages wait up to this 1000 ms timeout.
			signal.wait(1000);
		}

		synchronized (queueLock) {
			while (!pending.isEmpty()) {
				// pending holds the newest first; moving from its tail to the head of batch and
				// dispatching from the tail of batch keeps order, e.g. A then B run as A, B.
				batch.addFirst(pending.removeLast());
			}
		}

		while (!batch.isEmpty()) {
			HsSdkMessage message = batch.removeLast();
			callback.onMessage(message);
		}
	}

	public void enqueue(HsSdkMessage message) {
		if (message == null) {
			return;
		}
		synchronized (queueLock) {
			pending.addFirst(message);
		}

		synchronized (signal) {
			signal.notify();
		}
	}

	public void stop() {
		// The worker ends after its current wait and batch, up to about a second later.
		stopped = true;
	}

}
