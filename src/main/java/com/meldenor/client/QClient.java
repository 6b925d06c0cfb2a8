package com.meldenor.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldenor.client.internal.APIURLs;
import com.meldenor.client.internal.Client;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Main Meldenor client
 * 
 */
public class QClient extends Client {

	private static QClient instance;

	/**
	 * Singleton getter
	 * 
	 * @param context
	 * @return
	 */
	public static QClient getDefault(Context context) {
		if (instance == null) {
			instance = new QClient(context);
		}
		return instance;
	}

	private QClient(Context context) {
		super(context);
	}

	/**
	 * Register to meldenor and login (or just return user data if logged in) and
	 * save data into SharedPreferences.
	 * 
	 * @param email
	 *            - email address. Used to login if not empty, else username
	 *            is used.
	 * @param userUsername
	 *            - may be used to login on server.
	 * @param userPassword
	 *            - may be used to authorize user on server and login account.
	 * @param userName
	 *            - display name.
	 * @param isGuest
	 *            - should be true for on-the-fly registrations, false for
	 *            user-created account
	 * @param googleAccount
	 *            - account name, that was used to login via Google plus. If not
	 *            empty, the user is logged in with Google.
	 * @param facebookToken
	 *            - user facebook token
	 * @return true if the server rejected the data with code 422 and the user
	 *         data should be cleared
	 * @throws Exception
	 *             with message on fail and proper http code.
	 */
	public boolean register(String email, String userUsername, String userPassword,
			String userName, boolean isGuest, String googleAccount, String facebookToken)
			throws Exception {

		// register new or get already logged in user
		String url = null;
		boolean isClearedOnFail = false;
		String googleToken = null;

		// first try if google user
		if (!TextUtils.isEmpty(googleAccount)) {
			googleToken = getGoogleToken(googleAccount);
		}

		JSONObject jsonData = new JSONObject();
		if (!TextUtils.isEmpty(email)) {
			jsonData.put("email", email);
		}
		if (!TextUtils.isEmpty(userUsername)) {
			jsonData.put("username", userUsername);
		}
		if (!TextUtils.isEmpty(userPassword)) {
			jsonData.put("password", userPassword);
		}
		if (!TextUtils.isEmpty(userName)) {
			jsonData.put("display_name", userName);
		}
		if (!TextUtils.isEmpty(googleToken)) {
			jsonData.put("google_token", googleToken);
		}
		if (!TextUtils.isEmpty(facebookToken)) {
			jsonData.put("facebook_token", facebookToken);
		}

		jsonData.put("guest", isGuest);
		jsonData.put("store", QUser.getDefault(context).isLoggedIn() ? QUser.getDefault(context).getStoreCountry()
				: Locale.getDefault().getCountry());
		jsonData.put("language", Locale.getDefault().getLanguage());
		jsonData.put("system", QConfig.getDefault().getSystem());
		jsonData.put("os", "android");

		QUser user = QUser.getDefault(context);

		if (user.isLoggedInMeldenor()) {
			url = APIURLs.updateAppUser();
			makeRequestAuthorized(url, jsonData.toString());
		} else if (user.isLoggedIn()) {
			try {
				url = APIURLs.updateAppUser();
				makeRequestAuthorized(url, jsonData.toString());
			} catch (MeldenorRequestException e) {
				if (e.responseCode == 422) {
					isClearedOnFail = true;
				} else {
					throw e;
				}
			}
		} else {

			try {
				url = APIURLs.register();
				// update jsonData fields.

				if (isGuest) {
					// if no username - use guid
					if (TextUtils.isEmpty(userUsername)) {
						userUsername = UUID.randomUUID().toString();
						jsonData.put("username", userUsername);
					}

					// if no password - use guid
					if (TextUtils.isEmpty(userPassword)) {
						userPassword = UUID.randomUUID().toString();
						jsonData.put("password", userPassword);
					}

					// if no name - use the guest name
					if (TextUtils.isEmpty(userName)) {
						jsonData.put("display_name", context.getString(R.string.guest_name));
					}
				}
				makeRequestSimple(url, jsonData.toString());
			} catch (MeldenorRequestException e) {
				if (e.responseCode == 422) {
					isClearedOnFail = true;
				} else {
					throw e;
				}
			}
		}

		if (TextUtils.isEmpty(googleToken)) {

			if (!TextUtils.isEmpty(facebookToken)) {

				loginFacebook(facebookToken);

			} else if (user.isLoggedInMeldenor()) {

				MeldenorResponse response = getUser();
				Bundle bundle = new Bundle();
				if (!TextUtils.isEmpty(userPassword)) {
					bundle.putString(QPrefs.AppUser.PASSWORD, userPassword);
				}
				onGetAuthorizedUser(response, bundle);

			} else {

				login(!TextUtils.isEmpty(email) ? email : userUsername,
						userPassword);
			}

		} else {
			loginGoogle(googleAccount, googleToken);
		}

		return isClearedOnFail;
	}

	/**
	 * Update user and prefs.
	 * 
	 * @param email
	 * @param username
	 * @param password
	 * @param name
	 * @param storeCountry
	 * @return selected user data
	 * @throws Exception
	 */
	public MeldenorResponse updateUser(String email, String username, String password, String name,
			String storeCountry) throws Exception {
		JSONObject jsonData = new JSONObject();

		if (!TextUtils.isEmpty(email)) {
			jsonData.put("email", email);
		}
		if (!TextUtils.isEmpty(username)) {
			jsonData.put("username", username);
		}
		if (!TextUtils.isEmpty(password)) {
			jsonData.put("password", password);
		}
		if (!TextUtils.isEmpty(name)) {
			jsonData.put("display_name", name);
		}
		if (!TextUtils.isEmpty(storeCountry)) {
			jsonData.put("store", storeCountry);
		}

		makeRequestAuthorized(APIURLs.updateAppUser(), jsonData.toString());

		MeldenorResponse response = getUser();
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(password)) {
			bundle.putString(QPrefs.AppUser.PASSWORD, password);
		}
		onGetAuthorizedUser(response, bundle);

		return response;

	}

	/**
	 * Get user data from the API.
	 * 
	 * @return
	 * 
	 * @throws Exception
	 *             with message on fail and proper http code.
	 */
	public MeldenorResponse getUser() throws Exception {
		return makeRequestAuthorized(APIURLs.appUser(), null);
	}

	/**
	 * @param usernameOrEmail
	 * @param userPassword
	 * @throws Exception
	 */
	public void login(String usernameOrEmail, String userPassword) throws Exception {

		// get access token
		String authToken = createNewAuthorization(usernameOrEmail, userPassword);

		// get user data from server
		String url = APIURLs.appUser();
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("Authorization", "token " + authToken);

		MeldenorResponse response = makeRequest(url, null, additionalHeaders);

		Bundle bundle = new Bundle();
		bundle.putString(QPrefs.AppUser.PASSWORD, userPassword);
		bundle.putString(QPrefs.AppUser.AUTH_TOKEN, authToken);
		onGetAuthorizedUser(response, bundle);
	}

	/**
	 * @param usernameOrEmail
	 * @throws Exception
	 */
	public void reissuePassword(String usernameOrEmail) throws Exception {

		JSONObject jsonData = new JSONObject();
		jsonData.put("username_or_email", usernameOrEmail);

		MeldenorResponse response = makeRequestSimple(APIURLs.reissuePassword(), jsonData.toString());
		if (response.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
			throw new MeldenorRequestException(context.getString(R.string.err_reissue_password_problem), response.getResponseCode(), response.getResponseData());
		}
	}

	public void logout() {
		QUser.getDefault(context).clearData(context);
	}

	/**
	 * Login Google plus user to meldenor service and save data into
	 * SharedPreferences. Refresh QUser instance.
	 * 
	 * @param accountName
	 * @param googleToken
	 * @throws Exception
	 */
	protected void loginGoogle(String accountName, String googleToken) throws Exception {

		try {
			// login and get account data
			String authToken = createNewAuthorizationGoogle(accountName, googleToken);

			// get user data from server
			String url = APIURLs.appUser();
			Map<String, String> additionalHeaders = new HashMap<String, String>();
			additionalHeaders.put("Authorization", "token " + authToken);

			MeldenorResponse response = makeRequest(url, null, additionalHeaders);

			// update prefs
			Bundle bundle = new Bundle();
			bundle.putString(QPrefs.AppUser.GOOGLE_TOKEN, googleToken);
			bundle.putString(QPrefs.AppUser.GMAIL, accountName);
			bundle.putString(QPrefs.AppUser.AUTH_TOKEN, authToken);
			onGetAuthorizedUser(response, bundle);

		} catch (Exception e) {
			// remove google token from prefs because we failed to get user with
			// this token
			QPrefs.getPrefs(context).edit().remove(QPrefs.AppUser.GOOGLE_TOKEN).commit();
			QUser.getDefault(context).refresh(context);
		}
	}

	/**
	 * Login Facebook user to meldenor service and save data into
	 * SharedPreferences. Refresh QUser instance.
	 * 
	 * @param facebookToken
	 * @throws Exception
	 */
	protected void loginFacebook(String facebookToken) throws Exception {

		try {
			// login and get account data
			String authToken = createNewAuthorizationFacebook(facebookToken);

			// get user data from server
			String url = APIURLs.appUser();
			Map<String, String> additionalHeaders = new HashMap<String, String>();
			additionalHeaders.put("Authorization", "token " + authToken);

			MeldenorResponse response = makeRequest(url, null, additionalHeaders);

			// update prefs
			Bundle bundle = new Bundle();
			bundle.putString(QPrefs.AppUser.FACEBOOK_TOKEN, facebookToken);
			bundle.putString(QPrefs.AppUser.AUTH_TOKEN, authToken);
			onGetAuthorizedUser(response, bundle);

		} catch (Exception e) {
			// remove facebook token from prefs because we failed to get user with
			// this token
			QPrefs.getPrefs(context).edit().remove(QPrefs.AppUser.FACEBOOK_TOKEN).commit();
			QUser.getDefault(context).refresh(context);
		}
	}

	/**
	 * @param userId
	 * @throws Exception
	 */
	public void switchToUser(String userId) throws Exception {
		JSONObject jsonData = new JSONObject();
		jsonData.put("id", userId);
		makeRequestAuthorized(APIURLs.switchToUser(), jsonData.toString());
	}

	/**
	 * Get children of the user
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getChildren() throws Exception {
		return makeRequestAuthorized(APIURLs.children(), null);
	}

	public MeldenorResponse getCourses() throws Exception {
		return makeRequestAuthorized(APIURLs.courses(), null);
	}

	/**
	 * Get newly added courses
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCoursesNew(String etag, boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.coursesNew(), null, prepareETag(etag, forced));
	}

	/**
	 * Get top courses
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCoursesTop(String etag, boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.coursesTop(), null, prepareETag(etag, forced));
	}

	/**
	 * Get purchased user courses
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCoursesPurchased(String etag, boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.coursesPurchased(), null, prepareETag(etag, forced));
	}

	/**
	 * Get course info
	 * 
	 * @param courseId
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourse(String courseId) throws Exception {
		return getCourse(courseId, false, null, false);
	}

	/**
	 * Get course info
	 * 
	 * @param courseId
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourse(String courseId, boolean withSections, String etag,
			boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.course(courseId, withSections), null, prepareETag(etag, forced));
	}

	/**
	 * Get course content
	 * 
	 * @param courseId
	 * @param etag
	 * @param withSections
	 * @param forced
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourseContent(String courseId, String etag, boolean withSections,
			boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.courseContents(courseId, withSections), null,
				prepareETag(etag, forced));
	}

	/**
	 * Get course usage for a course
	 * 
	 * @param courseId
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourseUsage(String courseId) throws Exception {
		return getCourseUsage(courseId, null, false);
	}

	/**
	 * Get course usage for a course
	 * 
	 * @param courseId
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourseUsage(String courseId, String etag, boolean forced)
			throws Exception {
		return makeRequestAuthorized(APIURLs.courseUsage(courseId), null, prepareETag(etag, forced));
	}

	/**
	 * Get stats for a course
	 * 
	 * @param courseId
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCourseStats(String courseId, String etag, boolean forced)
			throws Exception {
		return makeRequestAuthorized(APIURLs.courseStats(courseId), null, prepareETag(etag, forced));
	}

	/**
	 * Get topic summary
	 * 
	 * @param topicId
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicSummary(String topicId, String etag, boolean forced,
			int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.topicSummary(topicId, maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * Get topics by ids
	 * 
	 * @param topicIds
	 * @param etag
	 * @param withSections
	 * @param forced
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopics(String[] topicIds, String etag, boolean withSections,
			boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.topics(topicIds, withSections), null, prepareETag(etag, forced));
	}

	/**
	 * Get content for topic
	 * 
	 * @param topicId
	 * @param etag
	 * @param withSections
	 * @param forced
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicContent(String topicId, String etag, boolean withSections,
			boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.topicContents(topicId, withSections), null,
				prepareETag(etag, forced));
	}

	/**
	 * Get hot topics
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicsHot(String etag, boolean forced, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.topicsHot(maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * Get daily topics
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicsDaily(String etag, boolean forced, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.topicsDaily(maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * Get new topics
	 * 
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicsNew(String etag, boolean forced, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.topicsNew(maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicsSearch(String keyword, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.topicsSearch(keyword, maxWidth), null, null);
	}

	/**
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCoursesSearch(String keyword) throws Exception {
		return makeRequestAuthorized(APIURLs.coursesSearch(keyword), null, null);
	}

	/**
	 * @param topicId
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getTopicStats(String topicId, String etag, boolean forced)
			throws Exception {
		return makeRequestAuthorized(APIURLs.topicStats(topicId), null, prepareETag(etag, forced));
	}

	/**
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getUserTopicStats(String etag, boolean forced) throws Exception {
		return makeRequestAuthorized(APIURLs.userTopicStats(), null, prepareETag(etag, forced));
	}

	/**
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCategoriesList(String etag, boolean forced, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.categoriesList(maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * @param etag
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getCategoryTopicList(String categoryName, String etag,
			boolean forced, int maxWidth) throws Exception {
		return makeRequestAuthorized(APIURLs.categoryTopicsList(categoryName, maxWidth), null, prepareETag(etag, forced));
	}

	/**
	 * @param commitsJSON
	 *            - json string of commits
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse pushCommits(String commitsJSON) throws Exception {
		return makeRequestAuthorized(APIURLs.commits(), commitsJSON);
	}

	/**
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getMessages() throws Exception {
		return makeRequestAuthorized(APIURLs.askMessages(), null);
	}

	/**
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse getNews() throws Exception {
		return makeRequestAuthorized(APIURLs.news(), null);
	}

	/**
	 * @param messageJSON
	 * @param hasSupportedCourse
	 * @return
	 * @throws Exception
	 */
	public MeldenorResponse sendMessage(String messageJSON, boolean hasSupportedCourse)
			throws Exception {
		return makeRequestAuthorized(APIURLs.sendMessage(hasSupportedCourse), messageJSON);
	}
}
