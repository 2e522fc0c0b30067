/*
 * Forwards sync library messages to android.util.Log through one shared instance, with the caller
 * choosing each message's tag; debug, info, warning and error use the matching log levels.
 */
package sync.kony.com.syncv2library.Android.Logger;

import android.util.Log;

/**
 * The shared log of the sync library, written to android.util.Log.
 */
public final class SyncLogger {
	private static final SyncLogger instance = new SyncLogger();

	public static SyncLogger getSharedInstance() {
		return instance;
	}

	public void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public void logWarning(String tag, String message) {
		Log.w(tag, message);
	}

	public void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
