/*
 * Groups shared constants: integer codes 0 to 4 for the kinds of course list, and the preferences
 * key for the store country.
 */
package com.meldenor.courses;

public class Consts {
	
	public static class CoursesListType{
		public final static int FEATURED = 0;
		public final static int TOP = 1;
		public final static int LATEST = 2;
		public final static int PURCHASED = 3;
		public final static int SEARCH = 4;
	}
	
	public static class Preferences {
		public final static String STORE_COUNTRY = "store_country";
	}		
}
