/*
 * Converts and checks a persister config table in place. setPersisterConfig turns Double numbers
 * into Integer, resolves dumpLocation to a directory path and replaces the timeZone string with
 * TimeZonePreferences.UTC. isValidPersisterConfig then requires the keys of the chosen persister
 * type to be present with the right types. Only UTC gets through either step. A table can go
 * through conversion only once, since a second pass fails when it casts the converted values.
 */
package com.wellato.sync.Logger.LogUtils;

import com.wellato.sync.Logger.Constants.TimeZonePreferences;
import com.wellato.sync.Logger.LoggerEngine.PersisterFactory;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.Hashtable;

public final class PersisterUtils {

	/**
	 * A missing key becomes PERSISTER_KEY_NOTFOUND, while a value of another type throws
	 * ClassCastException unwrapped.
	 */
	private static void setDoubleToInt(Hashtable<Object, Object> table,
			String key) throws LoggerException {
		Double doubleVal = (Double) table.get(key);
		if (null == doubleVal)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.PERSISTER_KEY_NOTFOUND,
					key + " not found");
		table.put(key, doubleVal.intValue());
	}

	public static Hashtable<Object, Object> getProperties(
			Hashtable<Object, Object> persisterConfig) throws LoggerException {

		Hashtable<Object, Object> properties = (Hashtable<Object, Object>) persisterConfig
				.get("properties");
		if (null == properties)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND,
					"Persister Properties Not found");
		return properties;

	}

	public static boolean isValidPersisterConfig(
			Hashtable<Object, Object> config) throws LoggerException {

		// getType casts to Integer, so this works only after setPersisterConfig has converted the
		// type.
		int type = getType(config);

		// 1: file persister, 2: console persister
		if (type == 1) {
			checkFileLogPersisterProperties(getProperties(config));
		} else if (type == 2) {
			checkConsoleLogPersisterProperties(getProperties(config));
		}

		// Returns true or throws; a type that validateType accepts but that is neither 1 nor 2
		// gets no property checks.
		return true;
	}

	private static void checkConsoleLogPersisterProperties(
			Hashtable<Object, Object> properties) throws LoggerException {

		checkFormatter(properties);

	}

	private static int getType(Hashtable<Object, Object> config)
			throws LoggerException {
		// A missing type fails unboxing with NullPointerException rather than a LoggerException.
		int type = (Integer) config.get("type");
		PersisterFactory.validateType(type);
		return type;
	}

	private static void checkFileLogPersisterProperties(
			Hashtable<Object, Object> properties) throws LoggerException {

		checkString(properties, "dumpLocation");
		checkString(properties, "logFileNamePrefix");
		checkInteger(properties, "maxNumberOfLogFiles");
		// Presence and type only; no range is checked for file count or size.
		checkInteger(properties, "maxFileSize");

		checkFormatter(properties);

	}

	private static void checkFormatter(Hashtable<Object, Object> properties)
			throws LoggerException {
		Hashtable<Object, Object> formatterConfig = (Hashtable<Object, Object>) properties
				.get("formatterConfig");

		if (null == formatterConfig)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND,
					"Formattter Config");

		checkString(formatterConfig, "logName");
		checkString(formatterConfig, "timeFormat");
		checkTimeZone(formatterConfig);

	}

	private static void checkTimeZone(Hashtable<Object, Object> formatterConfig)
			throws LoggerException {
		try {

			TimeZonePreferences preferences = (TimeZonePreferences) formatterConfig
					.get("timeZone");

			// A null preference makes name() throw; that, like a value of the wrong type, is
			// caught below and reported as KEY_VALUE_TYPE_MISMATCH.
			if (preferences != TimeZonePreferences.UTC)
				LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_TIMEZONE_PREFERENCE,
						preferences.name());

		} catch (Exception e) {
			LoggerUtils.throwLoggerException(e, LoggerExceptionCodes.KEY_VALUE_TYPE_MISMATCH, "timeZone");
		}

	}

	private static void checkInteger(Hashtable<Object, Object> properties,
			String key) throws LoggerException {
		// A value of another type throws ClassCastException, not LoggerException.
		Integer value = (Integer) properties.get(key);
		if (null == value)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, key);
	}

	private static void checkString(Hashtable<Object, Object> properties,
			String key) throws LoggerException {
		String value = (String) properties.get(key);
		if (null == value)
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.KEY_NOTFOUND, key);
	}

	private static void checkPersisterType(Hashtable<Object, Object> config)
			throws LoggerException {
		Integer type = (Integer) config.get("type");
		PersisterFactory.validateType(type);

	}

	public static boolean validateAndSetPersisterConfig(
			Hashtable<Object, Object> persisterConfig) throws LoggerException {
		// The raw config is converted first, since validation reads the converted type and time
		// zone.
		setPersisterConfig(persisterConfig);
		if (isValidPersisterConfig(persisterConfig)) {
			return true;
		}

		return false;
	}

	public static void setPersisterConfig(
			Hashtable<Object, Object> persisterConfig) throws LoggerException {

		// type is converted before getType reads it, since getType casts to Integer.
		setDoubleToInt(persisterConfig, "type");

		Hashtable<Object, Object> properties = PersisterUtils
				.getProperties(persisterConfig);

		int type = getType(persisterConfig);

		// file persister
		if (type == 1) {
			// Dump location and limits exist only for the file persister; the time zone below is
			// converted for every type.
			setDumpLocation(properties);
			setDoubleToInt(properties, "maxNumberOfLogFiles");
			setDoubleToInt(properties, "maxFileSize");
		}
		setTimeZone(properties);

	}

	private static void setTimeZone(Hashtable<Object, Object> properties)
			throws LoggerException {
		try {
			Hashtable<Object, Object> formatter = (Hashtable<Object, Object>) properties
					.get("formatterConfig");
			// A missing formatterConfig or timeZone, or a non-string value, throws here and is
			// reported by the catch as KEY_VALUE_TYPE_MISMATCH.
			String timeZone = (String) formatter.get("timeZone");
			// Substring match, so e.g. UTC+2 also becomes plain UTC.
			if (timeZone.contains("UTC"))
				formatter.put("timeZone", TimeZonePreferences.UTC);
			else
				LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_TIMEZONE_PREFERENCE, timeZone);

		} catch (Exception e) {
			LoggerUtils.throwLoggerException(e, LoggerExceptionCodes.KEY_VALUE_TYPE_MISMATCH, "timeZone");
		}
	}

	private static void setDumpLocation(Hashtable<Object, Object> properties) {

		String dumpLocation = (String) properties.get("dumpLocation");
		// A value containing java selects a fixed Windows-style path; any other value is taken as
		// a folder name under the app's external files directory. A missing value throws
		// NullPointerException.
		if (dumpLocation.contains("java")) {
			LoggerUtils.log("Platform is java");
			properties.put("dumpLocation", "C:\\KonyProjects\\konytempfiles\\");
		} else {
			LoggerUtils.log("Platform is android");
			String defaultAndroidPath = getDefaultAndroidPath(properties);
			properties.put("dumpLocation", defaultAndroidPath);
		}
	}

	public static String getDefaultAndroidPath(
			Hashtable<Object, Object> properties) {

		// getExternalFilesDir(null) returns null when shared storage is unavailable, and this call
		// then throws NullPointerException.
		String packageDirPath = (KonyMain.getAppContext()
				.getExternalFilesDir(null).getAbsolutePath());
		String fileStore = (String) properties.get("dumpLocation");

		// For example, dumpLocation logs gives <files dir>/logs/, which ends in a separator so
		// LogRotator can append file names directly.
		String log_path = packageDirPath + "/" + fileStore + "/";

		File logpathFile = new File(log_path);

		if (!logpathFile.exists()) {
			logpathFile.mkdirs();

			LoggerUtils.log(log_path + " created");
		} else {
			LoggerUtils.log(log_path + " already exists");
		}

		return log_path;
	}

	public static Hashtable<Object, Object> getPersisterProperties(
			Hashtable<Object, Object> persisterConfig) {

		// Unlike getProperties, a missing properties table returns null instead of throwing.
		return (Hashtable<Object, Object>) persisterConfig.get("properties");
	}

}
