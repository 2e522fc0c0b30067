/*
 * Builds one log line from a statement and a formatter config table, and maps a time zone name to
 * a TimeZonePreferences value by substring. formatString expects the config's timeZone entry to
 * already hold a TimeZonePreferences object, not a string.
 */
package com.wellato.sync.Logger.LogUtils;

import com.wellato.sync.Logger.Constants.TimeZonePreferences;
import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.TimeZone;

public final class LogFormatterUtils {

	public static TimeZonePreferences getTimeZone(String tz) {
		// Tests run in order, so a string holding both UTC and LocalTime maps to UTC; a string
		// matching none gives null.
		if (tz.contains("UTC"))
			return TimeZonePreferences.UTC;
		else if (tz.contains("LocalTime"))
			return TimeZonePreferences.LocalTime;
		else if (tz.contains("CustomTime"))
			return TimeZonePreferences.CustomTimeZone;
		else
			return null;
	}

	/*
	 * Formats the string with the following syntax:
	 * [logName][loglevel][timestamp] logstatement
	 */
	public static final String formatString(LogStatement s,
			Hashtable<Object, Object> formatterConfig) throws LoggerException {

		if (null == formatterConfig)
			return s.getLogStatement();

		String logName = "[" + formatterConfig.get("logName") + "]";
		logName += "[" + s.getLogLevel() + "]";

		TimeZonePreferences timeZone = (TimeZonePreferences) formatterConfig
				.get("timeZone");
		// A missing timeZone entry is null, and switching on null throws NullPointerException.
		switch (timeZone) {
		case UTC:

			String timeFormat = (String) formatterConfig.get("timeFormat");

			SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
			// The line comes out as [name][level][time] text, with the configured pattern printed
			// in UTC whatever the device zone.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateFormatted = sdf.format(s.getDate());

			logName += "[" + dateFormatted + "] ";
			logName += s.getLogStatement();

			break;
		case LocalTime:
			return "[" + "08-09-2016" + "]";
		default:
			throw new LoggerException(LoggerExceptionCodes.INVALID_TIMEZONE_PREFERENCE,
					"Unsupported TimeZonePreference");
		}

		return logName;
	}

}
