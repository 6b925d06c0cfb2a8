/*
 * Turns one page of a course listing (a JSON array) into author user rows and course rows, tagged
 * by the kind of list the page came from. parse collects authors and courses into ParsedValues.
 * store inserts the authors first, so that a lookup from user server id to local _id can link each
 * course to its author through a temporary column before the courses are inserted. page and
 * coursesListType decide which flag and order each course row gets. An empty first search page
 * instead clears the search flag on all courses.
 */
package com.meldenor.courses.parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.anddev.parsers.Parser;
import com.meldenor.courses.Consts;
import com.meldenor.courses.Settings;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.providers.UsersProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configured per request with the page index, the list type constant from Consts.CoursesListType,
 * and an optional store code.
 */
public class CoursesParser extends Parser {

    public static final String KEY_AUTHORS = "KEY_AUTHORS";
    public static final String KEY_COURSES = "KEY_COURSES";

    /**
     * Temporary course column carrying the author's user server id until store turns it into
     * courses_author_user_id.
     */
    public static final String TEMP_AUTHOR_USER_SERVER_ID = "TEMP_AUTHOR_USER_SERVER_ID";

    /**
     * Zero-based page index, used in the top-list order and recorded in the first row of the page.
     */
    private final int page;
    private final int coursesListType;
    /**
     * When null, no store code is put in the course rows.
     */
    private final String  storeCode;

    public CoursesParser(int page, int coursesListType, String storeCode) {
        this.page = page;
        this.coursesListType = coursesListType;
        this.storeCode = storeCode;
    }

    @Override
    protected void parse(Context context, ParsedValues parsedValues, Object info) throws Exception {
        JSONObject jObject;
        // info must be the JSONArray of courses; any other type throws ClassCastException.
        JSONArray jArray = (JSONArray) info;
        ContentValues values;
        List<ContentValues> authorsList = new ArrayList<>();
        List<ContentValues> coursesList = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            jObject = jArray.getJSONObject(i);

            // author
            JSONObject jAuthorObject = jObject.optJSONObject(JTags.Users.OBJECT_AUTHOR);
            // Stays null when the course has no author object, so no temporary author column is
            // added.
            String authorServerId = null;

            // optJSONObject returns null when the key is missing or not an object, so the author
            // is optional while the course fields are not.
            if (jAuthorObject != null) {
                values = new ContentValues();
                UserParser.parseUser(jAuthorObject, values);
                authorsList.add(values);
                // Read back from the values UserParser.parseUser filled, so it matches the users
                // row inserted in store.
                authorServerId = values.getAsString("users_server_id");
            }

            // course
            values = new ContentValues();
            values.put("courses_server_id", jObject.getString(JTags.Courses.SERVER_ID));

            if (authorServerId != null) {
                values.put(TEMP_AUTHOR_USER_SERVER_ID, authorServerId);
            }

            values.put("courses_date", jObject.getLong(JTags.Courses.DATE) * 1000);
            values.put("courses_title", jObject.getString(JTags.Courses.TITLE));
            values.put("courses_description", jObject.getString(JTags.Courses.DESCRIPTION));
            values.put("courses_url_icon", jObject.getString(JTags.Courses.URL_ICON));
            values.put("courses_rate", jObject.getDouble(JTags.Courses.RATE));
            values.put("courses_number_of_rates", jObject.getInt(JTags.Courses.NUMBER_OF_RATES));
            values.put("courses_number_of_downloads", jObject.getInt(JTags.Courses.NUMBER_OF_DOWNLOADS));
            // Price is always written as 0 rather than read from the JSON.
            values.put("courses_price", 0d);

            if(storeCode != null)
            values.put("courses_store_code", storeCode);

            // Only a TOP list gets an explicit order. LATEST, PURCHASED and SEARCH only set their
            // flag, and any other type sets none.
            if (coursesListType == Consts.CoursesListType.TOP) {
                // top course
                values.put("courses_is_top", true);
                // The order is global across pages: on page 2 the fourth item (i = 3) gets 2 ×
                // PAGE_SIZE + 3.
                values.put("courses_order", (page * Settings.Network.PAGE_SIZE) + i);
            } else if (coursesListType == Consts.CoursesListType.LATEST) {
                // latest course
                values.put("courses_is_latest", true);
            } else if (coursesListType == Consts.CoursesListType.PURCHASED)
                values.put("courses_is_purchased", true);
            else if (coursesListType == Consts.CoursesListType.SEARCH) {
                values.put("courses_is_search", true);
            }

            // the first course of the batch records the page it came from
            if (i == 0)
                values.put("courses_temp_page", page);

            coursesList.add(values);
        }

        parsedValues.putList(KEY_AUTHORS, authorsList);
        parsedValues.putList(KEY_COURSES, coursesList);
    }

    @Override
    public void store(Context context, ParsedValues parsedValues) {
        ContentResolver contentResolver = context.getContentResolver();

        // authors
        ContentValues[] valuesArray = parsedValues.getArray(KEY_AUTHORS);
        // Authors are inserted before the user lookup so that the map below includes them.
        if (valuesArray != null && valuesArray.length > 0) {
            contentResolver.bulkInsert(UsersProvider.uriBulkUsers(context), valuesArray);
        }

        // courses
        valuesArray = parsedValues.getArray(KEY_COURSES);
        // Maps every users_server_id to the local users _id, not just the authors of this page.
        Map<String, Long> usersIDsMap = getStringIDsMap(context, UsersProvider.uriUsers(context), null, null,
                // Keys
                "users_server_id",

                // Value
                "_id");
        // Courses without an author have no temporary column, so they get no author id from the
        // map.
        replaceStringWithLong(valuesArray, usersIDsMap, TEMP_AUTHOR_USER_SERVER_ID, "courses_author_user_id");
        // An empty first page of a search has no row to carry the page, so the last search's rows are unflagged here.
        if (page == 0 && coursesListType == Consts.CoursesListType.SEARCH && valuesArray.length == 0)
            DBHelper.getDefault(context).getWritableDatabase().execSQL("update courses set courses_is_search=? where courses_is_search=?", new Object[] {0, 1});
        // Inserted even when the array is empty; the listing URI is then notified.
        context.getContentResolver().bulkInsert(CoursesProvider.uriBulkCourses(context), valuesArray);

        // notify change
        context.getContentResolver().notifyChange(CoursesProvider.uriCourses(context), null);
    }


}
