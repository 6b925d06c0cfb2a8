/*
 * Defines preference keys and defaults for per-user course data, each key prefixed with courses_.
 */
package com.meldenor.courses.utils;

import com.meldenor.client.QPrefs;

public class Prefs extends QPrefs {
	
	private static final String PREFIX = "courses_";
	
	public static class User {
		
		/**
		 * The nested prefix makes each key start with courses_user_, for example
		 * courses_user_current_course_id.
		 */
		private static final String PREFIX = Prefs.PREFIX + "user_";
		
		public static final String CURRENT_COURSE_ID = PREFIX + "current_course_id";
		/**
		 * Returned when the key is unset, including after User.clearData removes it.
		 */
		public static final long CURRENT_COURSE_ID_D = 0;
		
		public static final String ETAG_TOP_COURSES = PREFIX + "etag_top_courses";
		/**
		 * A null default means reading an unset key yields null.
		 */
		public static final String ETAG_TOP_COURSES_D = null;

		public static final String ETAG_LATEST_COURSES = PREFIX + "etag_latest_courses";
		public static final String ETAG_LATEST_COURSES_D = null;

		public static final String ETAG_PURCHASED_COURSES = PREFIX + "etag_purchased_courses";
		public static final String ETAG_PURCHASED_COURSES_D = null;
	}

}
