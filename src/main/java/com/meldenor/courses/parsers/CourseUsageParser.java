/*
 * Turns a course-usage JSON object into progress figures for the course, its topics and each
 * topic's completed sessions, then writes them through the content resolver. parse fills
 * ParsedValues under the KEY_ constants and store reads them back in the same order. The modules
 * array is only walked to reach topics, and no module rows are produced. Session rows carry their
 * topic's server id in a temporary column. store inserts the topics first, then maps topic server
 * ids to local ids and fills in each session's topic link before inserting the sessions.
 */
package com.meldenor.courses.parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.anddev.parsers.Parser;
import com.meldenor.courses.providers.CoursesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built per course: courseId identifies the course in rows and URIs, and etag is saved as the
 * usage etag.
 */
public class CourseUsageParser extends Parser {

    private static final String KEY_COURSE = "KEY_COURSE";
    private static final String KEY_TOPICS = "KEY_TOPICS";
    private static final String KEY_TOPIC_SESSIONS = "KEY_TOPIC_SESSIONS";

    /**
     * Temporary session column holding the topic server id. store replaces it with
     * topic_sessions_topic_id.
     */
    private static final String TEMP_TOPIC_SERVER_ID = "TEMP_TOPIC_SERVER_ID";

    private final long courseId;
    /**
     * Written to courses_usage_etag, a column separate from courses_etag, which the content parser
     * sets.
     */
    private final String etag;

    public CourseUsageParser(long courseId, String etag) {
        this.courseId = courseId;
        this.etag = etag;
    }

    @Override
    protected void parse(Context context, ParsedValues parsedValues, Object info) throws Exception {
        List<ContentValues> topicsList = new ArrayList<>();
        List<ContentValues> sessionsList = new ArrayList<>();
        // jTopicObj keeps the current topic separate from jObject, which is overwritten with the
        // topic's usage and then with each attempt.
        JSONObject jObject = (JSONObject) info, jTopicObj;

        // course
        ContentValues values = new ContentValues();
        // The course row is keyed by the local courseId, so these progress columns attach to that
        // course.
        values.put("_id", courseId);
        // Answer counts come from the top level of the usage object; the descriptive course fields
        // come from the nested course object below.
        values.put("courses_number_of_questions_answered", jObject.getInt(JTags.Courses.NUMBER_OF_QUESTIONS_ANSWERED));
        values.put("courses_number_of_questions_correct", jObject.getInt(JTags.Courses.NUMBER_OF_QUESTIONS_CORRECT));
        values.put("courses_number_of_correct_first_time", jObject.getInt(JTags.Courses.NUMBER_OF_CORRECT_FIRST_TIME));
        values.put("courses_number_of_correct_last_time", jObject.getInt(JTags.Courses.NUMBER_OF_CORRECT_LAST_TIME));
        JSONObject jNestedObj = jObject.getJSONObject(JTags.Courses.OBJECT);
        values.put("courses_server_id", jNestedObj.getString(JTags.Courses.SERVER_ID));
        values.put("courses_title", jNestedObj.getString(JTags.Courses.TITLE));
        values.put("courses_description", jNestedObj.getString(JTags.Courses.DESCRIPTION));
        // Seconds from the server become milliseconds, e.g. 90 becomes 90000.
        values.put("courses_date", jNestedObj.getLong(JTags.Courses.DATE) * 1000);
        values.put("courses_url_icon", jNestedObj.getString(JTags.Courses.URL_ICON));
        values.put("courses_rate", jNestedObj.getDouble(JTags.Courses.RATE));
        values.put("courses_number_of_questions", jNestedObj.getInt(JTags.Courses.NUMBER_OF_QUESTIONS));
        values.put("courses_number_of_rates", jNestedObj.getInt(JTags.Courses.NUMBER_OF_RATES));
        values.put("courses_number_of_downloads", jNestedObj.getInt(JTags.Courses.NUMBER_OF_DOWNLOADS));
        values.put("courses_usage_etag", etag);
        parsedValues.putObject(KEY_COURSE, values);

        // modules
        JSONArray jModulesArray = jObject.getJSONArray(JTags.Modules.LIST);
        // Modules are not stored here; only their topics are read.
        for (int i = 0; i < jModulesArray.length(); i++) {
            // Reuses jNestedObj. The nested course object is no longer needed.
            jNestedObj = jModulesArray.getJSONObject(i);

            // topics
            JSONArray jTopicsArray = jNestedObj.getJSONArray(JTags.Topics.LIST);
            for (int j = 0; j < jTopicsArray.length(); j++) {
                jTopicObj = jTopicsArray.getJSONObject(j);
                // Saved because every session row of this topic needs it after jObject has moved
                // on to the attempts.
                String topicServerId = jTopicObj.getString(JTags.Topics.SERVER_ID);

                values = new ContentValues();
                values.put("topics_server_id", topicServerId);
                values.put("topics_course_id", courseId);

                // topic usage props
                jObject = jTopicObj.getJSONObject(JTags.Topics.USAGE);
                // The question count lives in a topic object nested inside usage, not on the usage
                // object itself.
                values.put("topics_number_of_questions", jObject.getJSONObject(JTags.Topics.OBJECT).getInt(JTags.Topics.NUMBER_OF_QUESTIONS));
                // The server's strength value is stored as the topic's correct percent.
                values.put("topics_correct_percent", jObject.getInt(JTags.Topics.USER_AVG_CORRECT_PERCENT));
                // total time may be JSON null. In that case the key is left out of values rather
                // than set, and getLong is never called on the null.
                if (!jObject.isNull(JTags.Topics.TOTAL_TIME)) {
                    values.put("topics_total_time", jObject.getLong(JTags.Topics.TOTAL_TIME) * 1000);
                }
                values.put("topics_number_of_questions_answered", jObject.getInt(JTags.Topics.NUMBER_OF_QUESTIONS_ANSWERED));
                values.put("topics_number_of_questions_correct", jObject.getInt(JTags.Topics.NUMBER_OF_QUESTIONS_CORRECT));
                values.put("topics_number_of_correct_first_time", jObject.getInt(JTags.Topics.NUMBER_OF_CORRECT_FIRST_TIME));
                values.put("topics_number_of_correct_last_time", jObject.getInt(JTags.Topics.NUMBER_OF_CORRECT_LAST_TIME));
                // The start date is read with getLong, so unlike total time it must be present and
                // numeric.
                values.put("topics_started_date", jObject.getLong(JTags.Topics.STARTED_DATE) * 1000);
                topicsList.add(values);

                // topic_sessions
                JSONArray jArray = jObject.getJSONArray(JTags.TopicSessions.LIST);
                // jObject is overwritten with each attempt here. The next topic still works
                // because its usage object is fetched again from jTopicObj.
                for (int k = 0; k < jArray.length(); k++) {
                    jObject = jArray.getJSONObject(k);
                    String session = jObject.getString(JTags.TopicSessions.SESSION);

                    // TextUtils.isEmpty is true for both null and "", so attempts with an empty
                    // session key produce no row.
                    if (!TextUtils.isEmpty(session)) {
                        // skip attempts without a session key
                        values = new ContentValues();
                        values.put("topic_sessions_server_id", session);
                        values.put(TEMP_TOPIC_SERVER_ID, topicServerId);
                        // Completed date in seconds becomes milliseconds; the time value is a
                        // double, so 2.5 becomes 2500.0.
                        values.put("topic_sessions_completed_date", jObject.getLong(JTags.TopicSessions.COMPLETED_DATE) * 1000);
                        values.put("topic_sessions_correct_percent", jObject.getInt(JTags.TopicSessions.CORRECT_PERCENT));
                        values.put("topic_sessions_time", jObject.getDouble(JTags.TopicSessions.TIME) * 1000);
                        sessionsList.add(values);
                    }
                }
            }
        }

        // Both lists are stored even when empty; store checks the length before inserting.
        parsedValues.putList(KEY_TOPICS, topicsList);
        parsedValues.putList(KEY_TOPIC_SESSIONS, sessionsList);
    }

    @Override
    public void store(Context context, ParsedValues parsedValues) {
        ContentResolver contentResolver = context.getContentResolver();

        // course
        contentResolver.bulkInsert(CoursesProvider.uriBulkCourses(context), new ContentValues[]{parsedValues.<ContentValues>getObject(KEY_COURSE)});

        // topics
        ContentValues[] valuesArray = parsedValues.getArray(KEY_TOPICS);
        if (valuesArray != null && valuesArray.length > 0) {
            // Topics go in before the session lookup below, so their local ids exist when the map
            // is built.
            contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopics(context, courseId), valuesArray);
        }

        // topic_sessions
        valuesArray = parsedValues.getArray(KEY_TOPIC_SESSIONS);
        if (valuesArray != null && valuesArray.length > 0) {
            // Maps topics_server_id to the local topics._id for this course's topics.
            Map<String, Long> topicsIDsMap = getStringIDsMap(context, CoursesProvider.uriCourseTopics(context, courseId), null, null,
                    // Keys
                    "topics_server_id",

                    // Value
                    "topics._id");
            // Gives each session its local topic id in topic_sessions_topic_id, taken from the
            // temporary server-id column.
            replaceStringWithLong(valuesArray, topicsIDsMap, TEMP_TOPIC_SERVER_ID, "topic_sessions_topic_id");
            contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicsSessions(context, courseId), valuesArray);
        }

        // notify change
        contentResolver.notifyChange(CoursesProvider.uriCourse(context, courseId), null);
    }

}
