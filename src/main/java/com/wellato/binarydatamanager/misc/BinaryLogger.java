/*
 * Writes blob transfer messages to the Android log under one fixed tag, at debug, info, warning
 * and error levels.
 */
package com.wellato.binarydatamanager.misc;

import android.util.Log;

/**
 * The log of blob transfers and uploads.
 */
public final class BinaryLogger {
	/**
	 * Filtering the log by this tag shows every message from these methods.
	 */
	private static final String TAG = "BinaryDataManager";

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}
}
