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
		// log file name prefix; year comes first, so names sort in time order.
		String curDate = new SimpleDateFormat("__yyyy-MM-dd_HH.mm.ss.SSS")
				.format(date);
		return curDate;
	}

}
