/*
 * Forwards user actions in the app to two analytics libraries at once, Flurry and Google Analytics
 * through EasyTracker, with one static method per kind of action. Each event method works out at
 * most one detail value, such as login type, connectivity, question mode or price text, and sends
 * it both as a Flurry parameter and as a Google Analytics label, so both services see the same
 * value. Session and tracker state live in the libraries' singletons, not here: startTracking and
 * stopTracking open and close them per Activity, and every event method hands EasyTracker a
 * Context before it fetches the tracker. Lesson reading spans two calls, with onLessonDisplayed
 * starting a Flurry timed event that onLessonRead ends.
 */
package com.meldenor.courses;

import android.app.Activity;
import android.content.Context;

import com.anddev.utils.NetworkUtils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    /**
     * Flurry strings grouped by prefix: N_ names an event parameter, V_ is a value for one, and E_
     * names an event; API_KEY identifies the app when a session starts.
     */
    private static class Flurry {
        /**
         * Passed to FlurryAgent.onStartSession in startTracking, the only place this class opens a
         * session.
         */
        public static final String API_KEY = "YOUR_FLURRY_API_KEY";

        /**
         * Parameter names; each Flurry event here carries at most one parameter, so only one of
         * these appears per event.
         */
        public static final String N_TYPE = "type";
        public static final String N_CONNECTIVITY = "connectivity";
        public static final String N_MODE = "mode";
        public static final String N_PRICE = "price";

        /**
         * Values for the parameters above: guest, register and the three sign-in types go under
         * N_TYPE, mobile/wifi/offline/unknown under N_CONNECTIVITY, quiz/review under N_MODE, and
         * free under N_PRICE.
         */
        public static final String V_GUEST = "guest";
        public static final String V_REGISTER = "register";
        public static final String V_MELDENOR = "meldenor";
        public static final String V_GOOGLE = "google";
        public static final String V_FACEBOOK = "facebook";
        public static final String V_MOBILE = "mobile";
        public static final String V_WIFI = "wifi";
        public static final String V_OFFLINE = "offline";
        public static final String V_UNKNOWN = "unknown";
        public static final String V_QUIZ = "quiz";
        public static final String V_REVIEW = "review";
        public static final String V_FREE = "free";

        /**
         * Event names; the same strings reappear as GoogleAnalytics action names, so one action
         * can be matched across both services.
         */
        public static final String E_LOG_IN_ATTEMPTED = "log_in_attempted";
        public static final String E_LOGGED_IN = "logged_in";
        public static final String E_LOGGED_OUT = "logged_out";
        public static final String E_USER_PROFILE_OPENED = "user_profile_opened";
        public static final String E_STORE_OPENED = "store_opened";
        public static final String E_STORE_COURSE_DETAIL_OPENED = "store_course_detail_opened";
        public static final String E_STORE_COURSE_PURCHASE_ATTEMPTED = "store_course_purchase_attempted";
        public static final String E_STORE_COURSE_PURCHASED = "store_course_purchased";
        public static final String E_COURSE_DOWNLOAD_ATTEMPTED = "course_download_attempted";
        public static final String E_COURSE_DOWNLOADED = "course_downloaded";
        public static final String E_COURSE_TOPICS_OPENED = "course_topics_opened";
        public static final String E_TOPIC_OPENED = "topic_opened";
        public static final String E_TOPIC_DOWNLOAD_ATTEMPTED = "topic_download_attempted";
        public static final String E_TOPIC_DOWNLOADED = "topic_downloaded";
        public static final String E_LESSON_READ = "lesson_read";
        public static final String E_QUESTIONS_OPENED = "questions_opened";
        public static final String E_QUESTION_ANSWERED = "question_answered";
        public static final String E_QUESTION_EXPLANATION_READ = "question_explanation_read";
        public static final String E_QUESTION_REVIEWED = "question_reviewed";
        public static final String E_QUESTIONS_ANSWERED_ALL = "questions_answered_all";
        public static final String E_QUESTIONS_REPORT_OPENED = "questions_report_opened";
    }
    
    /**
     * Google Analytics strings grouped by prefix: C_ is the category, L_ a label and A_ an action;
     * each label and action string equals the matching Flurry V_ or E_ string.
     */
    private static class GoogleAnalytics {
        /**
         * The only category, used for every event and timing this class sends, including the
         * store, course and question ones.
         */
        public static final String C_USER = "user";
        
        
        /**
         * Labels carry the same detail that Flurry gets as a parameter value; one label is sent
         * per event, or null when there is no detail.
         */
        public static final String L_GUEST = "guest";
        public static final String L_REGISTER = "register";
        public static final String L_MELDENOR = "meldenor";
        public static final String L_GOOGLE = "google";
        public static final String L_FACEBOOK = "facebook";
        
        public static final String L_MOBILE = "mobile";
        public static final String L_WIFI = "wifi";
        public static final String L_OFFLINE = "offline";
        public static final String L_UNKNOWN = "unknown";
        
        public static final String L_QUIZ = "quiz";
        public static final String L_REVIEW = "review";
        
        public static final String L_FREE = "free";        
                
        /**
         * Action names; onLessonRead and the per-question timing methods pass them as the timing
         * name rather than as an event action.
         */
        public static final String A_LOG_IN_ATTEMPTED = "log_in_attempted";
        public static final String A_LOGGED_IN = "logged_in";
        public static final String A_LOGGED_OUT = "logged_out";
        public static final String A_USER_PROFILE_OPENED = "user_profile_opened";
        public static final String A_STORE_OPENED = "store_opened";
        public static final String A_STORE_COURSE_DETAIL_OPENED = "store_course_detail_opened";
        public static final String A_STORE_COURSE_PURCHASE_ATTEMPTED = "store_course_purchase_attempted";
        public static final String A_STORE_COURSE_PURCHASED = "store_course_purchased";
        public static final String A_COURSE_DOWNLOAD_ATTEMPTED = "course_download_attempted";
        public static final String A_COURSE_DOWNLOADED = "course_downloaded";
        public static final String A_COURSE_TOPICS_OPENED = "course_topics_opened";
        public static final String A_TOPIC_OPENED = "topic_opened";
        public static final String A_TOPIC_DOWNLOAD_ATTEMPTED = "topic_download_attempted";
        public static final String A_TOPIC_DOWNLOADED = "topic_downloaded";
        public static final String A_LESSON_READ = "lesson_read";
        public static final String A_QUESTIONS_OPENED = "questions_opened";
        public static final String A_QUESTION_ANSWERED = "question_answered";
        public static final String A_QUESTION_EXPLANATION_READ = "question_explanation_read";
        public static final String A_QUESTION_REVIEWED = "question_reviewed";
        public static final String A_QUESTIONS_ANSWERED_ALL = "questions_answered_all";
        public static final String A_QUESTIONS_REPORT_OPENED = "questions_report_opened";
    }

    /**
     * Opens a Flurry session with API_KEY and reports the Activity start to EasyTracker; both
     * libraries count open Activities, so each call needs a matching stopTracking with the same
     * Activity.
     */
    public static void startTracking(final Activity context) {
        FlurryAgent.onStartSession(context, Flurry.API_KEY);
        EasyTracker.getInstance().activityStart(context);
    }

    /**
     * Closes what startTracking opened, in the same order: Flurry first, then EasyTracker.
     */
    public static void stopTracking(final Activity context) {
        FlurryAgent.onEndSession(context);
        EasyTracker.getInstance().activityStop(context);
    }

    /* User */

    public static void onLoginAttemptedRegister(final Context context, boolean guest) {
        // Both services get the same choice from one flag: guest=true sends "guest", false sends
        // "register".
        final String flurryType = guest ? Flurry.V_GUEST : Flurry.V_REGISTER;
        final String googleAnalyticsLabel = guest ? GoogleAnalytics.L_GUEST : GoogleAnalytics.L_REGISTER;

        // A fresh map per call, so parameters from one event never carry into the next.
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, flurryType);

        // Flurry receives the event with its single parameter, for example {type=guest}.
        FlurryAgent.logEvent(Flurry.E_LOG_IN_ATTEMPTED, params);
        // Setting the Context before getTracker is used lets this run from any Context, including
        // one that never went through startTracking; every event method repeats this step.
        EasyTracker.getInstance().setContext(context);
        // Category "user", action "log_in_attempted", the label chosen above and value 0; every
        // sendEvent here passes value 0, so only counts and labels carry information.
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOG_IN_ATTEMPTED, googleAnalyticsLabel, (long) 0);
    }

    /**
     * Same as the register case but with a fixed type, so no flag is needed; the Google and
     * Facebook variants below differ only in the type and label strings.
     */
    public static void onLoginAttemptedMeldenor(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_MELDENOR);

        FlurryAgent.logEvent(Flurry.E_LOG_IN_ATTEMPTED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOG_IN_ATTEMPTED, GoogleAnalytics.L_MELDENOR, (long) 0);
    }

    public static void onLoginAttemptedGoogle(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_GOOGLE);

        FlurryAgent.logEvent(Flurry.E_LOG_IN_ATTEMPTED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOG_IN_ATTEMPTED, GoogleAnalytics.L_GOOGLE, (long) 0);
    }

    public static void onLoginAttemptedFacebook(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_FACEBOOK);

        FlurryAgent.logEvent(Flurry.E_LOG_IN_ATTEMPTED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOG_IN_ATTEMPTED, GoogleAnalytics.L_FACEBOOK, (long) 0);
    }

    /**
     * Mirrors onLoginAttemptedRegister but reports a finished login under logged_in instead of an
     * attempt, with the same guest/register choice.
     */
    public static void onLoggedInRegister(final Context context, boolean guest) {
        final String flurryType = guest ? Flurry.V_GUEST : Flurry.V_REGISTER;
        final String googleAnalyticsLabel = guest ? GoogleAnalytics.L_GUEST : GoogleAnalytics.L_REGISTER;

        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, flurryType);

        FlurryAgent.logEvent(Flurry.E_LOGGED_IN, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOGGED_IN, googleAnalyticsLabel, (long) 0);
    }

    public static void onLoggedInMeldenor(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_MELDENOR);

        FlurryAgent.logEvent(Flurry.E_LOGGED_IN, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOGGED_IN, GoogleAnalytics.L_MELDENOR, (long) 0);
    }

    public static void onLoggedInGoogle(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_GOOGLE);

        FlurryAgent.logEvent(Flurry.E_LOGGED_IN, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOGGED_IN, GoogleAnalytics.L_GOOGLE, (long) 0);
    }

    public static void onLoggedInFacebook(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_TYPE, Flurry.V_FACEBOOK);

        FlurryAgent.logEvent(Flurry.E_LOGGED_IN, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOGGED_IN, GoogleAnalytics.L_FACEBOOK, (long) 0);
    }

    /**
     * Events without detail send no Flurry parameters and a null Google Analytics label; the
     * store-browsing, course, topic-download and question-summary methods below follow this same
     * pattern.
     */
    public static void onLoggedOut(final Context context) {
        FlurryAgent.logEvent(Flurry.E_LOGGED_OUT);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_LOGGED_OUT, null, (long) 0);
    }

    public static void onUserProfileOpened(final Context context) {
        FlurryAgent.logEvent(Flurry.E_USER_PROFILE_OPENED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_USER_PROFILE_OPENED, null, (long) 0);
    }

    /* Store */

    public static void onStoreOpened(final Context context) {
        FlurryAgent.logEvent(Flurry.E_STORE_OPENED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_STORE_OPENED, null, (long) 0);
    }

    public static void onStoreCourseDetailOpened(final Context context) {
        FlurryAgent.logEvent(Flurry.E_STORE_COURSE_DETAIL_OPENED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_STORE_COURSE_DETAIL_OPENED, null, (long) 0);
    }

    /**
     * Price is reported as text: exactly 0.0 becomes "free", any other value its String.valueOf
     * form, so 4.99 gives "4.99" and 5 gives "5.0".
     */
    public static void onStoreCoursePurchaseAttempted(final Context context, double price) {
        Map<String, String> params = new HashMap<String, String>();
        // The == test also matches -0.0, which is therefore reported as "free" too.
        params.put(Flurry.N_PRICE, (price == 0.0) ? Flurry.V_FREE : String.valueOf(price));

        FlurryAgent.logEvent(Flurry.E_STORE_COURSE_PURCHASE_ATTEMPTED, params);
        EasyTracker.getInstance().setContext(context);
        // The label is built by the same expression as the Flurry parameter, so both services
        // record identical price text.
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_STORE_COURSE_PURCHASE_ATTEMPTED, (price == 0.0) ? Flurry.V_FREE : String.valueOf(price), (long) 0);
    }

    /**
     * Same price handling as onStoreCoursePurchaseAttempted, reported as a completed purchase.
     */
    public static void onStoreCoursePurchased(final Context context, double price) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_PRICE, (price == 0.0) ? Flurry.V_FREE : String.valueOf(price));

        FlurryAgent.logEvent(Flurry.E_STORE_COURSE_PURCHASED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_STORE_COURSE_PURCHASED, (price == 0.0) ? Flurry.V_FREE : String.valueOf(price), (long) 0);
    }

    /* Courses */

    public static void onCourseDownloadAttempted(final Context context) {
        FlurryAgent.logEvent(Flurry.E_COURSE_DOWNLOAD_ATTEMPTED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_COURSE_DOWNLOAD_ATTEMPTED, null, (long) 0);
    }

    public static void onCourseDownloaded(final Context context) {
        FlurryAgent.logEvent(Flurry.E_COURSE_DOWNLOADED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_COURSE_DOWNLOADED, null, (long) 0);
    }

    public static void onCourseTopicsOpened(final Context context) {
        FlurryAgent.logEvent(Flurry.E_COURSE_TOPICS_OPENED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_COURSE_TOPICS_OPENED, null, (long) 0);
    }

    /* Topics */

    public static void onTopicOpened(final Context context) {
        // Connectivity starts as offline and changes only when a network connection is reported,
        // so no connection at all sends "offline".
        String flurryConnectivity = Flurry.V_OFFLINE;
        String googleAnalyticsLabel = GoogleAnalytics.L_OFFLINE;

        if (NetworkUtils.hasNewtorkConnection(context)) {
            // Wi-Fi is tested before mobile, so a device for which both checks pass is counted as
            // wifi.
            if (NetworkUtils.isWifi(context)) {
                flurryConnectivity = Flurry.V_WIFI;
                googleAnalyticsLabel = GoogleAnalytics.L_WIFI;
            } else if (NetworkUtils.isMobile(context)) {
                flurryConnectivity = Flurry.V_MOBILE;
                googleAnalyticsLabel = GoogleAnalytics.L_MOBILE;
            } else {
                // A connection that passes neither NetworkUtils check is sent as "unknown".
                flurryConnectivity = Flurry.V_UNKNOWN;
                googleAnalyticsLabel = GoogleAnalytics.L_UNKNOWN;
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_CONNECTIVITY, flurryConnectivity);

        // Example: on Wi-Fi, Flurry gets topic_opened with {connectivity=wifi} and Google
        // Analytics gets action topic_opened with label wifi.
        FlurryAgent.logEvent(Flurry.E_TOPIC_OPENED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_TOPIC_OPENED, googleAnalyticsLabel, (long) 0);
    }

    public static void onTopicDownloadAttempted(final Context context) {
        FlurryAgent.logEvent(Flurry.E_TOPIC_DOWNLOAD_ATTEMPTED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_TOPIC_DOWNLOAD_ATTEMPTED, null, (long) 0);
    }

    public static void onTopicDownloaded(final Context context) {
        FlurryAgent.logEvent(Flurry.E_TOPIC_DOWNLOADED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_TOPIC_DOWNLOADED, null, (long) 0);
    }

    /* Lessons */

    public static void onLessonDisplayed(final Context context) {
        // The true flag starts a Flurry timed event under lesson_read that stays open until
        // onLessonRead ends it; no Google Analytics hit is sent at this point.
        FlurryAgent.logEvent(Flurry.E_LESSON_READ, true);
    }

    /**
     * Must follow onLessonDisplayed for Flurry to have a timed event to end; Flurry measures its
     * own duration while Google Analytics gets the caller's timeMillis, so the two figures can
     * differ.
     */
    public static void onLessonRead(final Context context, final long timeMillis) {
        FlurryAgent.endTimedEvent(Flurry.E_LESSON_READ);
        EasyTracker.getInstance().setContext(context);
        // Sent as a timing, not an event: category "user", interval timeMillis, name lesson_read
        // and no label.
        EasyTracker.getTracker().sendTiming(GoogleAnalytics.C_USER, timeMillis, GoogleAnalytics.A_LESSON_READ, null);
    }

    /* Questions */

    public static void onQuestionsOpened(final Context context, boolean quiz) {
        // quiz=true sends "quiz", false sends "review", as both the Flurry mode parameter and the
        // label.
        final String flurryMode = quiz ? Flurry.V_QUIZ : Flurry.V_REVIEW;
        final String googleAnalyticsLabel = quiz ? GoogleAnalytics.L_QUIZ : GoogleAnalytics.L_REVIEW;

        Map<String, String> params = new HashMap<String, String>();
        params.put(Flurry.N_MODE, flurryMode);

        FlurryAgent.logEvent(Flurry.E_QUESTIONS_OPENED, params);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_QUESTIONS_OPENED, googleAnalyticsLabel, (long) 0);
    }

    /**
     * Flurry gets a plain untimed event while Google Analytics gets the duration the caller
     * measured; the explanation-read and reviewed methods below use the same split.
     */
    public static void onQuestionAnswered(final Context context, final long timeMillis) {
        FlurryAgent.logEvent(Flurry.E_QUESTION_ANSWERED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendTiming(GoogleAnalytics.C_USER, timeMillis, GoogleAnalytics.A_QUESTION_ANSWERED, null);
    }

    public static void onQuestionExplanationRead(final Context context, final long timeMillis) {
        FlurryAgent.logEvent(Flurry.E_QUESTION_EXPLANATION_READ);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendTiming(GoogleAnalytics.C_USER, timeMillis, GoogleAnalytics.A_QUESTION_EXPLANATION_READ, null);
    }

    public static void onQuestionReviewed(final Context context, final long timeMillis) {
        FlurryAgent.logEvent(Flurry.E_QUESTION_REVIEWED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendTiming(GoogleAnalytics.C_USER, timeMillis, GoogleAnalytics.A_QUESTION_REVIEWED, null);
    }

    /**
     * Sent as a plain count with no label; unlike the per-question methods it carries no duration.
     */
    public static void onQuestionsAnsweredAll(final Context context) {
        FlurryAgent.logEvent(Flurry.E_QUESTIONS_ANSWERED_ALL);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_QUESTIONS_ANSWERED_ALL, null, (long) 0);
    }

    public static void onQuestionsReportOpened(final Context context) {
        FlurryAgent.logEvent(Flurry.E_QUESTIONS_REPORT_OPENED);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().sendEvent(GoogleAnalytics.C_USER, GoogleAnalytics.A_QUESTIONS_REPORT_OPENED, null, (long) 0);
    }
}
