package com.solvavo.android;

import com.wellato.library.KonyLibrary;

import java.util.Hashtable;

/**
 * Stand-in for the platform's library manager. The absent script runtime would load the app's
 * scripts here; this one reports a finished initialisation and, run headless, hands its input back
 * as the app's result.
 */
public final class LibraryManager {
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_IN_PROGRESS = 1;
	public static final int INIT_FAILED = 2;

	public static void initialize() {
		KonyLibrary.notifyInitStatus(INIT_SUCCESS, null);
	}

	public static void invokeHeadless(Hashtable<String, Object> data) {
		KonyLibrary.sendResultToNativeApp(data);
	}
}
