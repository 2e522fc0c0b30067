/*
 * Converts and checks the logger config table, whose numeric entries arrive as Double and are
 * replaced by Integer in place. Conversion must come before checking, because the check methods
 * cast to Integer. Both public entry points, setLoggerConfig and isValidLoggerConfig, act only on
 * the accumulatorConfig sub-table. getDefaultLoggerConfig builds a default in the unconverted
 * Double form.
 */
package com.wellato.sync.Logger.LogUtils;

import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.Constants.LoggerConstants;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.Hashtable;

public final class LoggerConfigUtils {

	public static void setLogLevel(Hashtable<Object, Object> logFilterConfig) throws LoggerException {
		try {
			setDoubleToInt(logFilterConfig, "logLevel");
		} catch (Exception e) {
			// Any failure, whether a missing key, a value that is not a Double or a null table, is
			// reported as INVALID_LOGLEVEL_VALUE with the original message.
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE, e.getMessage());

		}
	}

	private static void setDoubleToInt(Hashtable<Object, Object> logFilterConfig, String key) throws Exception {
		// An entry already converted to Integer fails this cast, so a table can be converted only
		// once.
		Double logLevelValue = (Double) logFilterConfig.get(key);
		if (null == logLevelValue)
			throw new Exception(key + " not found");
		// intValue truncates toward zero, e.g. 2.9 becomes 2.
		logFilterConfig.put(key, logLevelValue.intValue());
	}

	private static void setBytesLimit(Hashtable<Object, Object> accumulatorConfig) throws LoggerException {
		try {
			setDoubleToInt(accumulatorConfig, "bytesLimit");
		} catch (Exception e) {
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_BYTESLIMIT_VALUE, e.getMessage());

		}
	}

	private static void setStatementsLimit(Hashtable<Object, Object> accumulatorConfig) throws LoggerException {
		try {
			setDoubleToInt(accumulatorConfig, "statementsLimit");
		} catch (Exception e) {
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_STATEMENTSCOUNT_VALUE, e.getMessage());

		}

	}

	private static void setAccumualatorConfig(Hashtable<Object, Object> loggerConfig) throws LoggerException {

		// A missing accumulatorConfig is passed on as null; the lookup in setDoubleToInt then
		// throws and is reported as INVALID_BYTESLIMIT_VALUE.
		Hashtable<Object, Object> accumulatorConfig = (Hashtable<Object, Object>) loggerConfig
				.get("accumulatorConfig");

		setBytesLimit(accumulatorConfig);

		setStatementsLimit(accumulatorConfig);
	}

	public static void setLoggerConfig(Hashtable<Object, Object> loggerConfig) throws LoggerException {
		// A null config passes silently here, while isValidLoggerConfig throws
		// NullPointerException on it.
		if (null == loggerConfig)
			return;
		setAccumualatorConfig(loggerConfig);
	}

	private static void setLogFilterConfig(Hashtable<Object, Object> loggerConfig) throws LoggerException {
		Hashtable<Object, Object> logFilterConfig = (Hashtable<Object, Object>) loggerConfig.get("logFilterConfig");

		setLogLevel(logFilterConfig);

	}

	public static void isValidLoggerConfig(Hashtable<Object, Object> loggerConfig) throws LoggerException {
		checkAccumulatorConfig(loggerConfig);
	}

	private static void checkLogFilterConfig(
			Hashtable<Object, Object> loggerConfig)
					throws LoggerException {
		Hashtable<Object, Object> logFilterConfig = (Hashtable<Object, Object>) loggerConfig
				.get("logFilterConfig");

		if(null == logFilterConfig)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, "LogFilter");

		checkLogLevel(logFilterConfig);

	}

	private static void checkAccumulatorConfig(
			Hashtable<Object, Object> loggerConfig)
					throws LoggerException {
		Hashtable<Object, Object> accumualatorConfig = (Hashtable<Object, Object>) loggerConfig.get("accumulatorConfig");
		// throwLoggerException always throws, so the checks below see a non-null table.
		if(null == accumualatorConfig)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, "AccumulatorConfig");

		checkBytesLimit(accumualatorConfig);

		checkStatementsCount(accumualatorConfig);

	}

	private static void checkStatementsCount(
			Hashtable<Object, Object> accumualatorConfig)
					throws LoggerException {
		// An unconverted Double here throws ClassCastException, not LoggerException.
		Integer statementsLimit = (Integer) accumualatorConfig.get("statementsLimit");
		if(null == statementsLimit)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, "StatementsCount");

		// At least one statement must be allowed; 0 or a negative value is rejected.
		if(statementsLimit < 1)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_STATEMENTSCOUNT_VALUE, "Value "+statementsLimit+" Not Supported");;



	}

	private static void checkBytesLimit(
			Hashtable<Object, Object> accumualatorConfig)
					throws LoggerException {
		Integer bytesLimit = (Integer) accumualatorConfig.get("bytesLimit");
		if(null == bytesLimit)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, "bytesLimit");
		// For example, 99 is rejected and 100 accepted.
		if(bytesLimit < 100)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_BYTESLIMIT_VALUE, "Value "+bytesLimit+" Not Supported");


	}

	private static void checkLogLevel(
			Hashtable<Object, Object> logFilterConfig)
					throws LoggerException {
		/* check if LogLevel found */
		Object logLevel = logFilterConfig.get("logLevel");
		// A missing level stops here; a Double value in place of an Integer throws
		// ClassCastException at the cast below.
		if(null == logLevel)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, "LogLevel");

		Integer actual = (Integer) logLevel;

		// Both ends of the LoggerConstants range are inclusive.
		if(actual < LoggerConstants.MIN_LOGLEVEL_VALUE || actual > LoggerConstants.MAX_LOGLEVEL_VALUE)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE, "Value "+actual+" Not Supported");;
		

	}

	public static Hashtable<Object,Object> getDefaultLoggerConfig() {
		
		// Three new tables are built on each call, so the result can be converted in place without
		// affecting later defaults.
		Hashtable<Object,Object> config = new Hashtable<Object, Object>();
		Hashtable<Object,Object> accum = new Hashtable<Object, Object>();
		Hashtable<Object,Object> filter = new Hashtable<Object, Object>();
		
		
		// Values are stored as Double to match the unconverted input that setLoggerConfig expects.
		filter.put("logLevel", new Double(LogLevel.ALL.getLogLevelValue()));
		
		// After conversion these constants must still meet the minimums checked above: at least
		// 100 bytes and 1 statement.
		accum.put("bytesLimit", new Double(LoggerConstants.SIZE_OF_LOGS_IN_MEMORY));
		accum.put("statementsLimit", new Double(LoggerConstants.COUNT_OF_LOGS_IN_MEMORY));
		
		config.put("logFilterConfig", filter);
		config.put("accumulatorConfig", accum);
		
		return config;
	}
}
