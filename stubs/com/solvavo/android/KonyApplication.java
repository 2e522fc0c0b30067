package com.solvavo.android;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for the platform's application object: the app context, the application properties,
 * the build mode and the platform logger.
 */
public final class KonyApplication {
	private static Context appContext;
	private static Properties applicationProperties;
	private static String buildMode;
	private static final Logger logger = new Logger();

	/** The platform logger: level 0 debug, 1 info, 2 error, written to android.util.Log. */
	public static final class Logger {
		public void log(int level, String tag, String message) {
			if (level == 0) {
				Log.d(tag, message);
			} else if (level == 1) {
				Log.i(tag, message);
			} else {
				Log.e(tag, message);
			}
		}
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setApplicationProperties(Properties properties) {
		applicationProperties = properties;
	}

	public static void setBuildMode(String mode) {
		buildMode = mode;
	}
}
