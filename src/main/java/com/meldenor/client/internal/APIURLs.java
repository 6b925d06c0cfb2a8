/*
 * Builds the full endpoint URL strings for the client's REST calls, choosing host and path by the
 * API code of the default QConfig. base() picks the host from the debug flag, and for the courses
 * code also from a system property. Every other method appends a versioned path either to base()
 * or to another builder such as courses() or appUser(). Each method reads the default config at
 * call time and keeps no state. A method returns null when the current API code is not one it
 * lists, so callers must check for null before making a request.
 */
package com.meldenor.client.internal;

import com.meldenor.client.QConfig;

public class APIURLs {

	/**
	 * Returns the host root with no trailing slash, because every path appended elsewhere starts
	 * with "/". The switch has no default, so any code not listed here, such as API_CODE_TRIVIA,
	 * yields null.
	 */
	public static String base() {
		String result = null;

		QConfig c = QConfig.getDefault();
		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			// The system property courses.api.url, where set, points the app at a stand-in server.
			result = System.getProperty("courses.api.url", c.isDebug() ? "https://api-edge.example" : "https://api2.example");
			break;

		// Under these two codes the host depends only on the debug flag; the system property is
		// read only under the courses code.
		case QConfig.API_CODE_STRAIGHTACE:
			result = c.isDebug() ? "https://api-edge.example" : "https://api2.example";
			break;

		case QConfig.API_CODE_QUIZZES:
			result = c.isDebug() ? "https://api-edge.example" : "https://api2.example";
			break;
		}

		return result;
	}

	public static String register() {
		String result = null;
		QConfig c = QConfig.getDefault();

		// As in the builders below, the case labels list the API codes the endpoint exists for,
		// and any other code leaves result null.
		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/users";
			break;
		}

		return result;
	}


	public static String login() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/authorizations";
			break;
		}

		return result;
	}

	public static String loginGoogle() {
		String result = null;
		QConfig c = QConfig.getDefault();

		// Only the courses and quizzes codes have social-login endpoints; under the straightace
		// code this and loginFacebook return null.
		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/authorizations/google";
			break;
		}

		return result;
	}

	public static String loginFacebook() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/authorizations/facebook";
			break;
		}

		return result;
	}

	public static String appUser() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/user";
			break;
		}

		return result;
	}

	/**
	 * For the same three codes this yields exactly the URL that appUser() returns.
	 */
	public static String updateAppUser() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			result = appUser();
			break;
		}

		return result;
	}

	public static String reissuePassword() {
		// appUser() is evaluated twice. The null check returns null for unlisted codes instead of
		// a string starting with "null".
		return appUser() == null ? null : appUser() + "/reissue_password";
	}

	public static String switchToUser() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/bq/switch_user";
			break;
		}

		return result;
	}

	public static String children() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/bq/children";
			break;
		}

		return result;
	}

	/**
	 * The path differs by code: the courses code gives base() + "/v1/courses", and straightace
	 * gives base() + "/v1/bq/courses". coursesNew, coursesTop, coursesPurchased and coursesSearch
	 * accept only the courses code, so they always extend the first form.
	 */
	public static String courses() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			result = base() + "/v1/courses";
			break;
		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/bq/courses";
			break;
		}

		return result;
	}

	public static String coursesNew() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			// Under the courses code this gives base() + "/v1/courses/new".
			result = courses() + "/new";
			break;
		}

		return result;
	}

	public static String coursesTop() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			result = courses() + "/popular";
			break;
		}

		return result;
	}

	public static String coursesPurchased() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			result = courses() + "/purchased";
			break;
		}

		return result;
	}

	public static String course(String courseId, boolean useSections) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			// When useSections is true, "?sections=true" is appended. When it is false nothing is
			// added, so the server sees no sections parameter at all.
			result = base() + "/v1/course/" + courseId + (useSections ? "?sections=true" : "");
			break;

		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/bq/course/" + courseId + (useSections ? "?sections=true" : "");
			break;
		}

		return result;
	}

	public static String courseContents(String courseId, boolean useSections) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			result = base() + "/v1/course/" + courseId + "/contents" + (useSections ? "?sections=true" : "");
			break;

		case QConfig.API_CODE_STRAIGHTACE:
			// The straightace form inserts "/bq" before "/course" and otherwise matches the
			// courses form, including the sections rule.
			result = base() + "/v1/bq/course/" + courseId + "/contents" + (useSections ? "?sections=true" : "");
			break;
		}

		return result;
	}

	public static String courseUsage(String courseId) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
			// Usage and stats use "/v1/course/" without the "bq" segment under both codes, unlike
			// course() and courseContents().
			result = base() + "/v1/course/" + courseId + "/usage";
			break;
		}

		return result;
	}

	public static String courseStats(String courseId) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/course/" + courseId + "/stats";
			break;
		}

		return result;
	}

	public static String topics(String[] topicIds, boolean useSections) {
		String result = null;

		// The ids are joined before the API code is checked, so a null array throws even when the
		// result would be null. For example, ["7","9"] becomes "7,9". An empty array gives "" and
		// so the URL ".../v1/bq/topics/?sections=false".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < topicIds.length; i++) {
			sb.append(topicIds[i]);
			if (i < topicIds.length - 1) sb.append(",");
		}
		String joinedTopicIds = sb.toString();

		QConfig c = QConfig.getDefault();
		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			// Unlike course(), this always writes the sections parameter, either "true" or
			// "false".
			result = base() + "/v1/bq/topics/" + joinedTopicIds + "?sections=" + (useSections ? "true" : "false");
			break;
		}

		return result;

	}

	public static String topicSummary(String topicId, int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_TRIVIA:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			// base() has no case for the trivia code and returns null there. The check turns that
			// into a null result, and base() is called twice. The max_width parameter is added
			// only for a positive width: 320 gives "?max_width=320", while 0 or a negative width
			// omits it.
			result = base() == null ? null : base() + "/v1/topic/" + topicId + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	public static String topicContents(String topicId, boolean useSections) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			// The sections flag behaves as in course(): true adds "?sections=true", and false adds
			// nothing.
			result = base() + "/v1/topic/" + topicId + "/contents" + (useSections ? "?sections=true" : "");
			break;
		}

		return result;
	}

	public static String topicsHot(int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			// The same positive-width rule for max_width applies to the hot, daily and latest
			// lists. topicsNew maps to the "latest" path.
			result = base() + "/v1/topics/hot" + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	public static String topicsDaily(int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/topics/daily" + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	public static String topicsNew(int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/topics/latest" + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	public static String topicsSearch(String query, int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			// The query goes into the path with no encoding, so a "/" or "?" inside it changes the
			// resulting path or query. Any max_width parameter follows directly after it.
			result = base() + "/v1/topics/search/" + query + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	/**
	 * As in topicsSearch, the query is appended as a path segment exactly as given, so the caller
	 * must supply it already path-safe.
	 */
	public static String coursesSearch(String query) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
			// Under this code courses() yields base() + "/v1/courses", so a query "abc" gives
			// base() + "/v1/courses/search/abc".
			result = courses() + "/search/" + query;
			break;
		}

		return result;
	}

	public static String topicStats(String topicId) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			// Topic stats share the "/v1/topic/{id}" form used by topicSummary and topicContents,
			// for all three listed codes.
			result = base() + "/v1/topic/" + topicId + "/stats";
			break;
		}

		return result;
	}

	public static String userTopicStats() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			// This is a fixed path with no parameters, served only under the quizzes code.
			result = base() + "/v1/topics/started/usage";
			break;
		}

		return result;
	}

	public static String categoriesList(int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/categories" + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}

	public static String categoryTopicsList(String category, int maxImagesWidth) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_QUIZZES:
			// The category is inserted as a raw path segment between "/v1/category/" and
			// "/topics", with no encoding.
			result = base() + "/v1/category/" + category + "/topics" + (maxImagesWidth > 0 ? "?max_width=" + maxImagesWidth : "");
			break;
		}

		return result;
	}


	public static String commits() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			result = base() + "/v1/commits";
			break;
		}

		return result;
	}


	public static String askMessages() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			// The "/0" segment is fixed in the string; no argument changes it.
			result = base() + "/v1/ask_messages/0";
			break;
		}

		return result;
	}

	public static String news() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			result = base() + "/v1/news";
			break;
		}

		return result;
	}

	public static String sendMessage(boolean isExpert) {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_STRAIGHTACE:
			// With isExpert false the URL is base() + "/v1/ask_messages"; with true, "/expert" is
			// appended to that.
			result = base() + "/v1/ask_messages" + (isExpert ? "/expert" : "");
			break;
		}

		return result;
	}

	public static String stores() {
		String result = null;
		QConfig c = QConfig.getDefault();

		switch (c.getApiCode()) {
		case QConfig.API_CODE_COURSES:
		case QConfig.API_CODE_STRAIGHTACE:
		case QConfig.API_CODE_QUIZZES:
			// The same path serves all three listed codes; only the host from base() differs
			// between them.
			result = base() + "/v1/stores";
			break;
		}

		return result;
	}

}
