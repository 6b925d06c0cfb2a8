/*
 * Defines the SharedPreferences key names and default values for the stored user account, which
 * QUser reads in refresh and QClient writes after login. Every key in AppUser is built from one
 * shared prefix, and each key has a matching default.
 */
package com.meldenor.client;

import com.anddev.utils.PrefsUtils;

/**
 * Shared preference helper
 * 
 */
public class QPrefs extends PrefsUtils {

	/**
	 * Prepended to every key defined here, so AppUser.EMAIL becomes "qprefs_app_user_email".
	 */
	private static final String FRAMEWORK_PREFIX = "qprefs_";

	/**
	 * User data preference keys
	 * 
	 */
	public static class AppUser {
		private static final String PREFIX = FRAMEWORK_PREFIX + "app_user_";

		public static final String SERVER_ID = PREFIX + "server_id";
		public static final String EMAIL = PREFIX + "email";
		public static final String USERNAME = PREFIX + "username";
		public static final String PASSWORD = PREFIX + "password";
		public static final String NAME = PREFIX + "name";
		public static final String URL_AVATAR = PREFIX + "url_avatar";
		public static final String IS_GUEST = PREFIX + "is_guest";
		public static final String IS_PASSWORD_REGISTERED = PREFIX + "password_registered";
		public static final String AUTH_TOKEN = PREFIX + "auth_token";
		/**
		 * QClient.loginGoogle removes this key when the Google login fails, which makes
		 * QUser.isLoggedInGoogle false.
		 */
		public static final String GOOGLE_TOKEN = PREFIX + "google_token";
		public static final String GMAIL = PREFIX + "gmail";
		public static final String FACEBOOK_TOKEN = PREFIX + "facebook_token";
		public static final String STORE_COUNTRY = PREFIX + "store_country";
		public static final String STORE_COUNTRY_TITLE = PREFIX + "store_country_title";

		// defaults
		public static final String SERVER_ID_D = null;
		public static final String EMAIL_D = null;
		public static final String USERNAME_D = null;
		public static final String PASSWORD_D = null;
		public static final String NAME_D = null;
		public static final String URL_AVATAR_D = null;
		/**
		 * With no stored flag the user counts as a guest, so QUser.isLoggedInMeldenor stays false
		 * even when an auth token exists.
		 */
		public static final boolean IS_GUEST_D = true;
		public static final boolean IS_PASSWORD_REGISTERED_D = false;
		public static final String AUTH_TOKEN_D = null;
		public static final String GOOGLE_TOKEN_D = null;
		public static final String GMAIL_D = null;
		public static final String FACEBOOK_TOKEN_D = null;
		/**
		 * QUser.clearData does not remove either store-country key, so these values survive a
		 * logout.
		 */
		public static final String STORE_COUNTRY_D = "US";
		public static final String STORE_COUNTRY_TITLE_D = "USA";
	}
}
