package com.solvavo.apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.solvavo.android.KonyMain;

/**
 * Records how long the app has been in the foreground and in the background, from its activities'
 * lifecycle: the app is in the foreground while any of its activities is started.
 */
public final class AppStateTracker implements Application.ActivityLifecycleCallbacks {
	private static long foregroundTime;
	private static long backgroundTime;
	private static long stateSince = SystemClock.elapsedRealtime();
	/**
	 * Above 0 means the app is in the foreground.
	 */
	private static int startedActivities;

	/** Counts from the app's state now: an activity is started while one is resumed. */
	public AppStateTracker() {
		startedActivities = KonyMain.appState;
	}

	/** The time spent in one state since the last reset. */
	public static final class StateSnapshot {
		public final boolean foreground;
		public final long duration;

		StateSnapshot(boolean foreground, long duration) {
			this.foreground = foreground;
			this.duration = duration;
		}
	}

	public static synchronized StateSnapshot getForegroundSnapshot() {
		return snapshot(true, foregroundTime);
	}

	public static synchronized StateSnapshot getBackgroundSnapshot() {
		return snapshot(false, backgroundTime);
	}

	public static synchronized void reset() {
		foregroundTime = 0;
		backgroundTime = 0;
		stateSince = SystemClock.elapsedRealtime();
	}

	/** The recorded time plus the time in the current state, or null for none. */
	private static StateSnapshot snapshot(boolean foreground, long recorded) {
		// Only the current state adds its open period, e.g. 3000 ms recorded in the foreground
		// plus 2000 ms still there gives 5000.
		long time = recorded + ((startedActivities > 0) == foreground ? SystemClock.elapsedRealtime() - stateSince : 0);
		// Zero gives null, e.g. the background snapshot after a reset while still in the
		// foreground.
		return time > 0 ? new StateSnapshot(foreground, time) : null;
	}

	/** Closes the current state's period and starts the other's. */
	private static void switchState() {
		long now = SystemClock.elapsedRealtime();
		// Called after the count changes: a count above 0 means the app has just come to the
		// foreground, so the period ending was background.
		if (startedActivities > 0) {
			backgroundTime += now - stateSince;
		} else {
			foregroundTime += now - stateSince;
		}
		stateSince = now;
	}

	public void onActivityStarted(Activity activity) {
		// The same lock as the static synchronized methods, so snapshots never see a half-switched
		// state.
		synchronized (AppStateTracker.class) {
			// Only the first started activity switches the state; later ones just count.
			if (startedActivities++ == 0) {
				switchState();
			}
		}
	}

	public void onActivityStopped(Activity activity) {
		synchronized (AppStateTracker.class) {
			// Only when the last started activity stops does the app go to the background.
			if (--startedActivities == 0) {
				switchState();
			}
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
