/*
 * Turns one course's content JSON into rows for the course, its modules and its topics, then
 * writes them through the content resolver. parse reads the JSON into ParsedValues under the KEY_
 * constants, and store reads the same keys back, so parse must run first. Topic rows cannot know
 * their module's local row id while parsing, so each one carries the module's server id in a
 * temporary column. store inserts the modules first, looks up their local ids by server id, and
 * only then fills in each topic's module link and inserts the topics.
 */
package com.meldenor.courses.parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.anddev.parsers.Parser;
import com.meldenor.courses.db.Tables;
import com.meldenor.courses.providers.CoursesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built per course: courseId and etag are fixed at construction and end up in every row this
 * parser writes.
 */
public class CourseContentParser extends Parser {

    /**
     * The KEY_ constants pass the parsed lists from parse to store through ParsedValues.
     */
    private static final String KEY_COURSE = "KEY_COURSE";
    private static final String KEY_MODULES = "KEY_MODULES";
    private static final String KEY_TOPICS = "KEY_TOPICS";

    /**
     * Temporary column holding a topic's module server id. It is not a table column, and store
     * uses it to set topics_module_id.
     */
    private static final String TEMP_MODULE_SERVER_ID = "TEMP_MODULE_SERVER_ID";

    /**
     * Local row id of the course. It becomes the course row's _id, the foreign key in module and
     * topic rows, and a parameter of every URI in store.
     */
    private final long courseId;
    private final String etag;

    public CourseContentParser(long courseId, String etag) {
        this.courseId = courseId;
        this.etag = etag;
    }

    @Override
    protected void parse(Context context, ParsedValues parsedValues, Object info) throws Exception {
        List<ContentValues> modulesList = new ArrayList<>();
        List<ContentValues> topicsList = new ArrayList<>();
        // info must be the course JSONObject. Anything else throws ClassCastException out of
        // parse, as does any missing key read with a get* method.
        JSONObject jObject = (JSONObject) info;

        // course
        ContentValues values = new ContentValues();
        values.put("_id", courseId);
        values.put("courses_server_id", jObject.getString(JTags.Courses.SERVER_ID));
        values.put("courses_title", jObject.getString(JTags.Courses.TITLE));
        values.put("courses_description", jObject.getString(JTags.Courses.DESCRIPTION));
        // The server sends seconds and the column holds milliseconds, so created_ts 60 is stored
        // as 60000.
        values.put("courses_date", jObject.getLong(JTags.Courses.DATE) * 1000);
        values.put("courses_url_icon", jObject.getString(JTags.Courses.URL_ICON));
        // Content parsed here means the course is installed locally and in sync, so these flags
        // are set rather than read from the JSON.
        values.put("courses_is_installed", true);
        values.put("courses_is_removed", false);
        values.put("courses_etag", etag);
        values.put("courses_sync_state", Tables.SyncState.SYNCED);
        parsedValues.putObject(KEY_COURSE, values);

        // modules
        JSONArray jModulesArray = jObject.getJSONArray(JTags.Modules.LIST);
        for (int i = 0; i < jModulesArray.length(); i++) {
            // Reuses jObject for each module; the course object is no longer read after this
            // point.
            jObject = jModulesArray.getJSONObject(i);
            // Saved before the topic loop, because that loop overwrites jObject with each topic.
            String moduleServerId = jObject.getString(JTags.Modules.SERVER_ID);

            values = new ContentValues();
            values.put("modules_server_id", moduleServerId);
            values.put("modules_course_id", courseId);
            values.put("modules_title", jObject.getString(JTags.Modules.TITLE));
            // The position in the JSON array is the display order, starting at 0.
            values.put("modules_order", i);
            modulesList.add(values);

            // topics
            JSONArray jArray = jObject.getJSONArray(JTags.Topics.LIST);
            for (int j = 0; j < jArray.length(); j++) {
                jObject = jArray.getJSONObject(j);

                values = new ContentValues();
                values.put("topics_server_id", jObject.getString(JTags.Topics.SERVER_ID));
                values.put("topics_course_id", courseId);
                values.put(TEMP_MODULE_SERVER_ID, moduleServerId);
                values.put("topics_title", jObject.getString(JTags.Topics.TITLE));
                values.put("topics_number_of_questions", jObject.getInt(JTags.Topics.NUMBER_OF_QUESTIONS));
                // Order restarts for each module: with two modules holding 2 and 3 topics, the
                // orders are 0,1 and then 0,1,2.
                values.put("topics_order", j);
                values.put("topics_is_deleted", false);
                topicsList.add(values);
            }
        }

        // Lists are stored even when empty; store skips empty arrays.
        parsedValues.putList(KEY_MODULES, modulesList);
        parsedValues.putList(KEY_TOPICS, topicsList);
    }

    @Override
    public void store(Context context, ParsedValues parsedValues) {
        ContentResolver contentResolver = context.getContentResolver();

        // course
        contentResolver.bulkInsert(CoursesProvider.uriBulkCourses(context), new ContentValues[]{parsedValues.<ContentValues>getObject(KEY_COURSE)});

        // modules
        ContentValues[] valuesArray = parsedValues.getArray(KEY_MODULES);
        // With no modules there is nothing to insert, and the topic lookup below would find none
        // either.
        if (valuesArray != null && valuesArray.length > 0) {
            contentResolver.bulkInsert(CoursesProvider.uriBulkCourseModules(context, courseId), valuesArray);
        }

        // topics
        valuesArray = parsedValues.getArray(KEY_TOPICS);
        if (valuesArray != null && valuesArray.length > 0) {
            // Built only after the modules are inserted, so newly added modules already have local
            // _id values to map their server ids to.
            Map<String, Long> modulesIDsMap = getStringIDsMap(context, CoursesProvider.uriInternalCourseModules(context, courseId), null, null,
                    // Keys
                    "modules_server_id",

                    // Value
                    "modules._id");
            // Uses the map to turn each topic's TEMP_MODULE_SERVER_ID into topics_module_id before
            // the insert.
            replaceStringWithLong(valuesArray, modulesIDsMap, TEMP_MODULE_SERVER_ID, "topics_module_id");
            contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopics(context, courseId), valuesArray);
        }

        // notify change
        contentResolver.notifyChange(CoursesProvider.uriCourse(context, courseId), null);
    }

}
