package com.meldenor.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * User data to use in application. Holds user data.
 * 
 */
public class QUser {

	// singleton
	protected static QUser instance = null;
	
	// user data
	private String serverId;
	private String email;
	private String username;
	private String password;
	private String name;
	private String urlAvatar;
	private boolean isGuest;
	private boolean passwordRegistered;
	private String authToken;
	private String googleToken;
	private String gmail;
	private String facebookToken;
	private String storeCountry;
	private String storeCountryTitle;

	/**
	 * @param context
	 * @return
	 */
	public static QUser getDefault(Context context) {
		if (instance == null) {
			instance = new QUser(context);
		}
		return instance;
	}

	/**
	 * @param context
	 */
	protected QUser(Context context) {
		refresh(context);
	}

	/**
	 * @return the id
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the urlAvatar
	 */
	public String getUrlAvatar() {
		return urlAvatar;
	}

	/**
	 * @return the isGuest
	 */
	public boolean isGuest() {
		return isGuest;
	}

	/**
	 * @return the isPasswordRegistered
	 */
	public boolean isPasswordRegistered() {
		return passwordRegistered;
	}

	/**
	 * @return the authToken
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * @return the googleToken
	 */
	public String getGoogleToken() {
		return googleToken;
	}

	/**
	 * @return the gmail
	 */
	public String getGmail() {
		return gmail;
	}

	/**
	 * @return the facebookToken
	 */
	public String getFacebookToken() {
		return facebookToken;
	}

	/**
	 * @return the storeCountry
	 */
	public String getStoreCountry() {
		return storeCountry;
	}

	/**
	 * @return the storeCountryTitle
	 */
	public String getStoreCountryTitle() {
		return storeCountryTitle;
	}

	/**
	 * Reload user data from prefs
	 */
	public void refresh(Context context) {
		SharedPreferences prefs = QPrefs.getPrefs(context);
		serverId = prefs.getString(QPrefs.AppUser.SERVER_ID, QPrefs.AppUser.SERVER_ID_D);
		email = prefs.getString(QPrefs.AppUser.EMAIL, QPrefs.AppUser.EMAIL_D);
		username = prefs.getString(QPrefs.AppUser.USERNAME, QPrefs.AppUser.USERNAME_D);
		password = prefs.getString(QPrefs.AppUser.PASSWORD, QPrefs.AppUser.PASSWORD_D);
		name = prefs.getString(QPrefs.AppUser.NAME, QPrefs.AppUser.NAME_D);
		urlAvatar = prefs.getString(QPrefs.AppUser.URL_AVATAR, QPrefs.AppUser.URL_AVATAR_D);
		isGuest = prefs.getBoolean(QPrefs.AppUser.IS_GUEST, QPrefs.AppUser.IS_GUEST_D);
		passwordRegistered = prefs.getBoolean(QPrefs.AppUser.IS_PASSWORD_REGISTERED,
				QPrefs.AppUser.IS_PASSWORD_REGISTERED_D);
		authToken = prefs.getString(QPrefs.AppUser.AUTH_TOKEN, QPrefs.AppUser.AUTH_TOKEN_D);
		googleToken = prefs.getString(QPrefs.AppUser.GOOGLE_TOKEN, QPrefs.AppUser.GOOGLE_TOKEN_D);
		gmail = prefs.getString(QPrefs.AppUser.GMAIL, QPrefs.AppUser.GMAIL_D);
		facebookToken = prefs.getString(QPrefs.AppUser.FACEBOOK_TOKEN,
				QPrefs.AppUser.FACEBOOK_TOKEN_D);
		storeCountry = prefs.getString(QPrefs.AppUser.STORE_COUNTRY,
				QPrefs.AppUser.STORE_COUNTRY_D);
		storeCountryTitle = prefs.getString(QPrefs.AppUser.STORE_COUNTRY_TITLE,
				QPrefs.AppUser.STORE_COUNTRY_TITLE_D);
	}

	/**
	 * @return true if user logged in (includes guest logins)
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(authToken);
	}

	/**
	 * @return true if user is logged in and is not a guest
	 */
	public boolean isLoggedInMeldenor() {
		return isLoggedIn() && !isGuest();
	}

	/**
	 * @return true if user logged in using Google
	 */
	public boolean isLoggedInGoogle() {
		return !TextUtils.isEmpty(getGoogleToken());
	}

	/**
	 * @return true if user logged in using Facebook
	 */
	public boolean isLoggedInFacebook() {
		return !TextUtils.isEmpty(getFacebookToken());
	}

	/**
	 * Clear user data in prefs
	 */
	public void clearData(Context context) {
		QPrefs.getPrefs(context).edit().remove(QPrefs.AppUser.SERVER_ID)
				.remove(QPrefs.AppUser.EMAIL).remove(QPrefs.AppUser.USERNAME)
				.remove(QPrefs.AppUser.PASSWORD).remove(QPrefs.AppUser.NAME)
				.remove(QPrefs.AppUser.URL_AVATAR).remove(QPrefs.AppUser.IS_GUEST)
				.remove(QPrefs.AppUser.IS_PASSWORD_REGISTERED)
				.remove(QPrefs.AppUser.AUTH_TOKEN).remove(QPrefs.AppUser.GOOGLE_TOKEN)
				.remove(QPrefs.AppUser.GMAIL).remove(QPrefs.AppUser.FACEBOOK_TOKEN).commit();

		refresh(context);
	}
}
