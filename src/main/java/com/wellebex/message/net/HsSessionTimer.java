/*
 * Drives every registered ITimerCallback from one daemon timer thread. Each task notifies the
 * callbacks in registration order under the list lock, catching each one's exceptions. It then
 * schedules the next task at the next multiple of PERIOD_MILLIS on the wall clock.
 */
package com.wellebex.message.net;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

final class HsSessionTimer {
	private HsSessionTimer() {
	}
	public static int PERIOD_MILLIS = 1200;
	private static final Timer timer = new Timer("h5sdk_timer", true);
	private static final ArrayList<ITimerCallback> callbacks = new ArrayList<ITimerCallback>();
	static {
		timer.schedule(new HsTimeTask(), 0);
	}

	static class HsTimeTask extends TimerTask {
		@Override
		public void run() {
			notifyCallbacks();

			long delay = System.currentTimeMillis() % PERIOD_MILLIS;
			// E.g. with the clock 500 ms past a multiple of 1200, the next tick is 700 ms away.
			delay = PERIOD_MILLIS - delay;
			timer.schedule(new HsTimeTask(), delay);
		}
	}

	public static interface ITimerCallback {
		public abstract void onTick();
	}

	private static void notifyCallbacks() {
		synchronized (callbacks) {
			for (ITimerCallback callback : callbacks) {
				try {
					callback.onTick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void register(ITimerCallback timerCallback) {
		if (timerCallback == null) {
			return;
		}
		synchronized (callbacks) {
			// Duplicates are ignored, so each callback ticks once per period.
			if (!callbacks.contains(timerCallback)) {
				callbacks.add(timerCallback);
			}
		}
	}

	public static void unregister(ITimerCallback timerCallback) {
		if (timerCallback == null) {
			return;
		}
		synchronized (callbacks) {
			callbacks.remove(timerCallback);
		}
	}
}
