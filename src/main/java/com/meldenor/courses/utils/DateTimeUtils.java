/*
 * Formats epoch milliseconds as a localized date string that always shows the year.
 */
package com.meldenor.courses.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class DateTimeUtils {
	
	public static String getDate(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
	}

}
