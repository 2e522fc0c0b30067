/*
 * Forwards SDK messages to android.util.Log under the fixed "SDKCommons" tag through one shared
 * instance; debug, warning and error use the matching levels, and performance messages go out at
 * verbose level.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

/**
 * The shared log of the SDK's common parts, written to android.util.Log.
 */
public final class KNYLoggerUtility {
	private static final KNYLoggerUtility instance = new KNYLoggerUtility();
	private static final String TAG = "SDKCommons";

	public static KNYLoggerUtility getSharedInstance() {
		return instance;
	}

	public void logDebug(String message) {
		Log.d(TAG, message);
	}

	public void logWarning(String message) {
		Log.w(TAG, message);
	}

	public void logError(String message) {
		Log.e(TAG, message);
	}

	public void logPerformance(String message) {
		Log.v(TAG, message);
	}
}
