/*
 * Maps integer log level values to LogLevel constants and checks that a value lies between the
 * NONE and ALL values, both inclusive.
 */
package com.wellato.sync.Logger.LogUtils;

import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

public final class LogLevelUtils {

	public static LogLevel getLogLevel(int logLevel) {
		LogLevel[] levels = LogLevel.values();
		for (LogLevel level : levels) {
			if (level.getLogLevelValue() == logLevel)
				return level;
		}

		// Null when no constant has this value; validateAndGet returns that null for an in-range
		// value with no constant.
		return null;
	}

	public static int getNoneLogLevelValue() {
		return LogLevel.NONE.getLogLevelValue();
	}

	public static int getAllLogLevelValue() {
		return LogLevel.ALL.getLogLevelValue();
	}

	public static boolean isValidLogLevel(int logLevel) {
		if (logLevel >= LogLevelUtils.getNoneLogLevelValue()
				&& logLevel <= LogLevelUtils.getAllLogLevelValue())
			return true;
		else
			return false;
	}

	public static LogLevel validateAndGet(int logLevelValue)
			throws LoggerException {
		// For example, a value one below NONE's value throws INVALID_LOGLEVEL_VALUE before any
		// lookup.
		if (!isValidLogLevel(logLevelValue))
			throw new LoggerException(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE,
					"LogLevel " + logLevelValue + " NotValid", null);

		return LogLevelUtils.getLogLevel(logLevelValue);
	}

}
