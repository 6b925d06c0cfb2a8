package com.meldenor.courses;

import android.content.Context;
import android.content.Intent;

import com.meldenor.courses.services.CourseService;
import com.meldenor.courses.services.CoursesService;
import com.meldenor.courses.services.LocalCoursesService;
import com.meldenor.courses.services.LocalTopicsService;
import com.meldenor.courses.services.PushService;
import com.meldenor.courses.services.TopicService;
import com.meldenor.courses.services.UsersService;

/**
 * Static entry points that turn each app action into an Intent for one of the background services
 * and pass it to startService. Every method returns before the work runs and gives no result back
 * to the caller.
 */
public class API {

    public static void register(Context context, String email,
                                String password, String name, boolean isGuestReg) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        // Request type numbers are per service, and the same value means a different task in each
        // service class. A code must be changed together with the dispatch in the service it
        // targets. Calls to UsersService from this class send 1 to 9, with 7 sent by getStores at
        // the end.
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 1);

        intent.putExtra(UsersService.EXTRA_EMAIL, email);
        intent.putExtra(UsersService.EXTRA_PASSWORD, password);
        intent.putExtra(UsersService.EXTRA_NAME, name);
        // Guest sign-up uses the same register request (type 1) with this flag set, not a separate
        // code.
        intent.putExtra(UsersService.EXTRA_IS_GUEST, isGuestReg);
        context.startService(intent);
    }

    public static void login(Context context, String email, String password) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 2);

        intent.putExtra(UsersService.EXTRA_EMAIL, email);
        intent.putExtra(UsersService.EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    public static void loginGoogle(Context context, String accountName) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 3);

        intent.putExtra(UsersService.EXTRA_ACCOUNT_NAME, accountName);
        context.startService(intent);
    }

    public static void loginFacebook(Context context, String token) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 4);

        intent.putExtra(UsersService.EXTRA_FACEBOOK_TOKEN, token);
        context.startService(intent);
    }

    public static void forgotPassword(Context context, String email) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 5);

        intent.putExtra(UsersService.EXTRA_EMAIL, email);
        context.startService(intent);
    }

    public static void logout(Context context) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        // Logout carries only the request type.
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 6);
        context.startService(intent);
    }

    public static void updateUser(Context context, String email, String password,
                                  String name, String storeCode) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 8);

        intent.putExtra(UsersService.EXTRA_EMAIL, email);
        intent.putExtra(UsersService.EXTRA_PASSWORD, password);
        intent.putExtra(UsersService.EXTRA_NAME, name);
        intent.putExtra(UsersService.EXTRA_STORE_CODE, storeCode);
        context.startService(intent);
    }

    public static void getUser(Context context, boolean force) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 9);

        // Here force comes from the caller. Purchase, the local topic events and push always send
        // true instead.
        intent.putExtra(UsersService.EXTRA_FORCE, force);
        context.startService(intent);
    }

    public static void getCourses(Context context, int page, int coursesType) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, CoursesService.class);
        // The page and list type are passed through unchanged. List type 4 is the one
        // searchCourses relies on for search.
        intent.putExtra(CoursesService.EXTRA_REQUEST_TYPE, 1);

        intent.putExtra(CoursesService.EXTRA_PAGE, page);
        intent.putExtra(CoursesService.EXTRA_COURSES_LIST_TYPE, coursesType);
        context.startService(intent);
    }

    public static void searchCourses(Context context, String term) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, CoursesService.class);
        // Search has no request type of its own. It is a course-list fetch (type 1) with list type
        // 4 and the term added, and it always asks for page 0, so search results are never paged
        // from here.
        intent.putExtra(CoursesService.EXTRA_REQUEST_TYPE, 1);
        intent.putExtra(CoursesService.EXTRA_PAGE, 0);
        intent.putExtra(CoursesService.EXTRA_COURSES_LIST_TYPE, Consts.CoursesListType.SEARCH);
        intent.putExtra(CoursesService.EXTRA_SEARCH_TERM, term);
        context.startService(intent);
    }

    public static void purchaseCourse(Context context, long courseID) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, CourseService.class);
        // Purchase always sets force to true, and callers have no way to turn it off.
        intent.putExtra(CourseService.EXTRA_REQUEST_TYPE, 1);

        intent.putExtra(CourseService.EXTRA_FORCE, true);
        intent.putExtra(CourseService.EXTRA_COURSE_ID, courseID);
        context.startService(intent);
    }

    public static void downloadCourse(Context context, long courseID, boolean force) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, CourseService.class);
        intent.putExtra(CourseService.EXTRA_REQUEST_TYPE, 2);

        intent.putExtra(CourseService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(CourseService.EXTRA_FORCE, force);
        context.startService(intent);
    }

    public static void getCourseUsage(Context context, long courseID, boolean force) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, CourseService.class);
        intent.putExtra(CourseService.EXTRA_REQUEST_TYPE, 3);

        intent.putExtra(CourseService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(CourseService.EXTRA_FORCE, force);
        context.startService(intent);
    }

    public static void removeCourses(Context context, long[] courseIDs) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalCoursesService.class);
        intent.putExtra(LocalCoursesService.EXTRA_REQUEST_TYPE, 1);

        // All the IDs go in one request as a single long[] extra rather than one request per
        // course.
        intent.putExtra(LocalCoursesService.EXTRA_COURSE_IDS, courseIDs);
        context.startService(intent);
    }

    public static void downloadTopic(Context context, long courseID, long topicID, boolean force) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, TopicService.class);
        intent.putExtra(TopicService.EXTRA_REQUEST_TYPE, 1);

        intent.putExtra(TopicService.EXTRA_FORCE, force);
        intent.putExtra(TopicService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(TopicService.EXTRA_TOPIC_ID, topicID);
        context.startService(intent);
    }

    public static void getTopicStats(Context context, long courseID, long topicID, boolean force) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, TopicService.class);
        intent.putExtra(TopicService.EXTRA_REQUEST_TYPE, 2);

        intent.putExtra(TopicService.EXTRA_FORCE, force);
        intent.putExtra(TopicService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(TopicService.EXTRA_TOPIC_ID, topicID);
        context.startService(intent);
    }

    public static void startNewSession(Context context, long courseID, long topicID, String sessionID) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 1);

        // Every LocalTopicsService request built in this class sets force to true, so callers
        // cannot change it for that service.
        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_SESSION, sessionID);
        context.startService(intent);
    }

    public static void onAllAnswered(Context context, long courseID, long topicID, String sessionID, int correct) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        // The LocalTopicsService codes sent from this class run 1 to 8 and do not follow the order
        // of the methods here. The percent extra carries the caller's correct argument unchanged.
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 6);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_SESSION, sessionID);
        intent.putExtra(LocalTopicsService.EXTRA_CORRECT_PERCENT, correct);
        context.startService(intent);
    }

    public static void clearAttempts(Context context, long courseID, long topicID) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 7);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        context.startService(intent);
    }

    public static void onLessonRead(Context context, long topicID, long time) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        // Unlike the other lesson and question events, this one sends no course ID, only the topic
        // and the time.
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 8);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_TIME, time);
        context.startService(intent);
    }

    public static void updateQuestionTime(Context context, long courseID, long topicID, long questionID, long time) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        // This timing update sends no session ID, while the answer and explanation events do.
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 2);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_QUESTION_ID, questionID);
        intent.putExtra(LocalTopicsService.EXTRA_TIME, time);
        context.startService(intent);
    }

    public static void onQuestionAnswered(Context context, long courseID, long topicID, long questionID, String sessionID,
                                          long[] choicesIDs, String[] choicesServerIDs, boolean correct, long time) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 3);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_QUESTION_ID, questionID);
        intent.putExtra(LocalTopicsService.EXTRA_SESSION, sessionID);
        // The local IDs and the server IDs of the chosen answers go in as two separate arrays,
        // with nothing here relating one to the other.
        intent.putExtra(LocalTopicsService.EXTRA_CHOICES_IDS, choicesIDs);
        intent.putExtra(LocalTopicsService.EXTRA_CHOICES_SERVER_IDS, choicesServerIDs);
        intent.putExtra(LocalTopicsService.EXTRA_IS_CORRECT, correct);
        intent.putExtra(LocalTopicsService.EXTRA_TIME, time);
        context.startService(intent);
    }

    public static void onExplanationRead(Context context, long courseID, long topicID, long questionID, String sessionID, long time) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 4);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_QUESTION_ID, questionID);
        intent.putExtra(LocalTopicsService.EXTRA_SESSION, sessionID);
        intent.putExtra(LocalTopicsService.EXTRA_TIME, time);
        context.startService(intent);
    }

    public static void onQuestionReviewed(Context context, long courseID, long topicID, long questionID, long time) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, LocalTopicsService.class);
        intent.putExtra(LocalTopicsService.EXTRA_REQUEST_TYPE, 5);

        intent.putExtra(LocalTopicsService.EXTRA_FORCE, true);
        intent.putExtra(LocalTopicsService.EXTRA_COURSE_ID, courseID);
        intent.putExtra(LocalTopicsService.EXTRA_TOPIC_ID, topicID);
        intent.putExtra(LocalTopicsService.EXTRA_QUESTION_ID, questionID);
        intent.putExtra(LocalTopicsService.EXTRA_TIME, time);
        context.startService(intent);
    }

    public static void pushCommits(Context context) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.EXTRA_REQUEST_TYPE, 1);

        // Push always sends force as true and carries no other data.
        intent.putExtra(PushService.EXTRA_FORCE, true);
        context.startService(intent);
    }

    public static void getStores(Context context) {
        /*Set the request type so the service knows what task to execute*/
        final Intent intent = new Intent(context, UsersService.class);
        intent.putExtra(UsersService.EXTRA_REQUEST_TYPE, 7);
        context.startService(intent);
    }
}
