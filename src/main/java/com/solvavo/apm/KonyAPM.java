package com.solvavo.apm;

import android.app.Application;

/**
 * Application performance monitoring: nothing is recorded or dispatched until it is started.
 */
public final class KonyAPM {
	private static boolean active;

	public static boolean isActive() {
		return active;
	}

	/**
	 * Starts the event dispatcher and the recording of the app's foreground and background time.
	 */
	public static synchronized void start(Application application) {
		// Repeated starts do nothing, so the tracker is registered only once.
		if (!active) {
			KonyAPMEventDispatcher.initialize();
			application.registerActivityLifecycleCallbacks(new AppStateTracker());
			// Reset after registering, so both times count from this start.
			AppStateTracker.reset();
			active = true;
		}
	}
}
