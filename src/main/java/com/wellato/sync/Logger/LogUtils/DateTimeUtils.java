package com.wellato.sync.Logger.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateTimeUtils {

	/*
	 * returns current timestamp in the required format
	 */
	public static String getCurrentTimeStamp() {
		Date date = new Date();
		// The pattern starts with two underscores so the stamp can be appended straight after a
		// log file name prefix; the result sorts by name only within one day, since day comes
		// before year.
		String curDate = new SimpleDateFormat("__dd-MM-yyyy_HH.mm.ss.SSS")
				.format(date);
		return curDate;
	}

}
