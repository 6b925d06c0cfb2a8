/*
 * Exposes a course catalog stored in SQLite through Android's content-provider interface, turning
 * request Uris into joined table queries, updates, deletes and batch writes. Every entry point
 * sends the Uri through the shared uriMatcher, which onCreate fills with route codes; a switch
 * then hands the request to one worker method. The workers read ids from fixed path-segment
 * positions, so a Uri built by the static uri* helpers at the bottom of the class lines up with
 * the indexes the workers read. Batch writes of courses, topics and topic sessions run in one
 * transaction and also reset flags or recompute progress. After any topic-session batch, topic and
 * course completion percentages are rederived from the stored rows.
 */
package com.meldenor.courses.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each of query, update, delete and bulkInsert throws IllegalArgumentException when the Uri
 * matches none of its own cases, and insert throws for every Uri, so new writes must arrive
 * through bulkInsert.
 */
public class CoursesProvider extends AbstractProvider {
    /**
     * Suffixes appended to the vnd.samplelearn subtype in getType; one entity uses the same suffix
     * for its directory type and its item type, so only the base type tells a single row from a
     * list.
     */
    private static final String TYPE_COURSE = "course";

    private static final String TYPE_TOPIC = "topic";

    private static final String TYPE_CHAPTER = "chapter";

    private static final String TYPE_TOPIC_SESSION = "topic_session";

    private static final String TYPE_QUESTION = "question";

    private static final String TYPE_ATTEMPT = "attempt";

    private static final String TYPE_EXPLANATION = "explanation";

    private static final String TYPE_HINT = "hint";

    private static final String TYPE_CHOICE = "choice";

    private static final String TYPE_MODULE = "module";

    private static final String TYPE_LESSON = "lesson";

    /**
     * Routes for Uri requests starting with [content://authority/courses]
     */
    private static final int URI_COURSES = 1;
    /**
     * Match codes registered with uriMatcher in onCreate. They are only switch keys, so codes for
     * different paths must differ, while the alias constants below reuse these values so one
     * registration serves several operations.
     */
    private static final int URI_COURSES_TOPICS = 2;
    private static final int URI_COURSES_ID = 3;
    private static final int URI_COURSES_ID_TOPICS = 4;
    private static final int URI_COURSES_ID_TOPICS_ID = 5;
    private static final int URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS = 6;
    private static final int URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_ID = 7;
    private static final int URI_COURSES_ID_TOPICS_ID_SESSIONS = 8;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS = 9;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS = 10;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID = 11;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_EXPLANATION = 12;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_HINT = 13;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_CHOICES = 14;
    private static final int URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_ATTEMPTS = 15;
    /**
     * Routes for URI starting with [content://authority/courses/
     */
    private static final int URI_INTERNAL_COURSES_ID_MODULES = 100;
    /**
     * Routes in the 100 range are registered in onCreate like the others and are also reused below
     * as bulk aliases, so a single path can serve both query and bulkInsert.
     */
    private static final int URI_INTERNAL_COURSES_ID_TOPICS_QUESTIONS = 101;
    private static final int URI_INTERNAL_COURSES_ID_TOPICS_ID_LESSON = 102;
    private static final int URI_INTERNAL_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES = 103;

    /**
     * Routes for update URI starting with [content://authority/courses/]
     */
    private static final int URI_UPDATE_COURSES_ID_TOPICS_ID = URI_COURSES_ID_TOPICS_ID;
    /**
     * Update aliases share the value of the query route for the same path, so update matches
     * exactly the Uris that query treats as a single topic or a single question.
     */
    private static final int URI_UPDATE_COURSES_ID_TOPICS_ID_QUESTIONS_ID = URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID;

    /**
     * Route for delete URI starting with [content://authority/courses/
     */
    private static final int URI_DELETE_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS = URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS;

    /**
     * Routes for bulk URI starting with [content://authority/courses/
     */
    private static final int URI_BULK_COURSES = URI_COURSES;
    /**
     * Bulk aliases reuse existing codes, so a Uri that lists rows in query also receives batches
     * in bulkInsert; only the codes from 200 upward exist for bulkInsert alone.
     */
    private static final int URI_BULK_COURSES_ID_TOPICS = URI_COURSES_ID_TOPICS;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS = URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS;
    private static final int URI_BULK_COURSES_ID_TOPICS_QUESTIONS = URI_INTERNAL_COURSES_ID_TOPICS_QUESTIONS;
    private static final int URI_BULK_COURSES_ID_MODULES = URI_INTERNAL_COURSES_ID_MODULES;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_LESSON = URI_INTERNAL_COURSES_ID_TOPICS_ID_LESSON;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES = URI_INTERNAL_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES;
    /**
     * Codes from 200 up are absent from the getType and query switches, so calling those methods
     * with such a Uri throws IllegalArgumentException.
     */
    private static final int URI_BULK_COURSES_ID_TOPICS_SESSIONS = 200;
    private static final int URI_BULK_COURSES_ID_TOPICS_CHOICES = 201;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_SECTIONS = 202;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_SECTIONS = 203;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_EXPLANATIONS = 204;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_HINTS = 205;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES_SECTIONS = 206;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS = URI_COURSES_ID_TOPICS_ID_QUESTIONS;
    private static final int URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS = URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS;

    /**
     * Registers every route under this provider's authority and returns the value from
     * super.onCreate unchanged; the matcher must be filled before any request is matched, which is
     * why it is done here and not lazily.
     */
    @Override
    public boolean onCreate() {
        boolean result = super.onCreate();
        // The authority comes from the Context and the provider class, and the static
        // getContentUri builds Uris from the same call, so registered routes and built Uris agree
        // as long as both use CoursesProvider.class.
        String authority = getAuthority(getContext(), CoursesProvider.class);
        uriMatcher.addURI(authority, "courses", URI_COURSES);
        // A literal segment such as "topics" cannot collide with "courses/#" because the "#"
        // wildcard only accepts digits, so courses/topics and courses/5 reach different routes.
        uriMatcher.addURI(authority, "courses/topics", URI_COURSES_TOPICS);
        // The "#" placeholders guarantee that the id segments later read with
        // getPathSegments().get(n) consist of digits, which Long.parseLong in the update and
        // delete workers depends on.
        uriMatcher.addURI(authority, "courses/#", URI_COURSES_ID);
        uriMatcher.addURI(authority, "courses/#/topics", URI_COURSES_ID_TOPICS);
        uriMatcher.addURI(authority, "courses/#/topics/#", URI_COURSES_ID_TOPICS_ID);
        uriMatcher.addURI(authority, "courses/#/topics/#/lessons/chapters", URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS);
        uriMatcher.addURI(authority, "courses/#/topics/#/lessons/chapters/#", URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_ID);
        uriMatcher.addURI(authority, "courses/#/topics/#/topic_sessions", URI_COURSES_ID_TOPICS_ID_SESSIONS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions", URI_COURSES_ID_TOPICS_ID_QUESTIONS);
        // "attempts" sits where a question id would go in the next pattern, and because it is not
        // numeric it cannot match "questions/#"; both routes can coexist.
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/attempts", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/#", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/#/explanation", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_EXPLANATION);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/#/hint", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_HINT);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/#/choices", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_CHOICES);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/#/attempts", URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_ATTEMPTS);
        // Course-wide paths with no topic id, such as courses/5/topics/questions, give index 1 as
        // the only id segment, and the workers for them read only that index.
        uriMatcher.addURI(authority, "courses/#/topics/questions", URI_INTERNAL_COURSES_ID_TOPICS_QUESTIONS);
        // URI_BULK_COURSES_ID_MODULES has the same value as URI_INTERNAL_COURSES_ID_MODULES, so
        // this single registration serves both the module query and the module batch insert.
        uriMatcher.addURI(authority, "courses/#/modules", URI_BULK_COURSES_ID_MODULES);
        uriMatcher.addURI(authority, "courses/#/topics/#/lessons", URI_INTERNAL_COURSES_ID_TOPICS_ID_LESSON);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/choices", URI_INTERNAL_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES);
        // The remaining registrations use codes handled only in bulkInsert; a read on these paths
        // ends in the default branch of query.
        uriMatcher.addURI(authority, "courses/#/topics/topic_sessions", URI_BULK_COURSES_ID_TOPICS_SESSIONS);
        uriMatcher.addURI(authority, "courses/#/topics/choices", URI_BULK_COURSES_ID_TOPICS_CHOICES);
        uriMatcher.addURI(authority, "courses/#/topics/#/lessons/chapters/sections", URI_BULK_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_SECTIONS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/sections", URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_SECTIONS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/explanation", URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_EXPLANATIONS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/hint", URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_HINTS);
        uriMatcher.addURI(authority, "courses/#/topics/#/questions/choices/sections", URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_HINTS);
        return result;
    }

    /**
     * Maps a matched route to a MIME type: routes ending in an id use the item base type and the
     * rest use the dir base type, e.g. courses/5 gives the item type with suffix course while
     * courses/5/topics gives the dir type with suffix topic.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case URI_COURSES:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_COURSE;
        case URI_COURSES_TOPICS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_TOPIC;
        case URI_COURSES_ID:
            return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.samplelearn." + TYPE_COURSE;
        case URI_COURSES_ID_TOPICS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_TOPIC;
        case URI_COURSES_ID_TOPICS_ID:
            return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.samplelearn." + TYPE_TOPIC;
        case URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_CHAPTER;
        case URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_ID:
            return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.samplelearn." + TYPE_CHAPTER;
        case URI_COURSES_ID_TOPICS_ID_SESSIONS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_TOPIC_SESSION;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_QUESTION;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_ATTEMPT;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID:
            return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.samplelearn." + TYPE_QUESTION;
        // Explanation, hint, choices and attempts under one question id still report directory
        // types, because each can return several joined rows rather than one record.
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_EXPLANATION:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_EXPLANATION;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_HINT:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_HINT;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_CHOICES:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_CHOICE;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_ATTEMPTS:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_ATTEMPT;
        // Bulk-only routes from 200 up are not listed here, so getType throws for them even though
        // bulkInsert accepts them.
        case URI_BULK_COURSES_ID_MODULES:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_MODULE;
        case URI_INTERNAL_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_CHOICE;
        case URI_INTERNAL_COURSES_ID_TOPICS_ID_LESSON:
            return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.samplelearn." + TYPE_LESSON;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Chooses one worker per route, then registers the cursor for change notification on the exact
     * Uri requested, so a client watching courses/5 is notified through that Uri and not through
     * its parent path.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        // Every case assigns c before the break and the default throws, so c is always set when
        // the notification line runs.
        switch (uriMatcher.match(uri)) {
        case URI_COURSES:
            c = queryCourses(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_TOPICS:
            c = queryCoursesTopics(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID:
            c = queryCourse(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS:
            c = queryCourseTopics(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID:
            c = queryCourseTopic(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS:
            c = queryCourseTopicLessonChapters(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_ID:
            c = queryCourseTopicLessonChapter(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_SESSIONS:
            c = queryCourseTopicSessions(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS:
            c = queryCourseTopicQuestions(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS:
            c = queryCourseTopicQuestionsAttempts(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID:
            c = queryCourseTopicQuestion(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_EXPLANATION:
            c = queryCourseTopicQuestionExplanation(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_HINT:
            c = queryCourseTopicQuestionHint(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_CHOICES:
            c = queryCourseTopicQuestionChoices(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_COURSES_ID_TOPICS_ID_QUESTIONS_ID_ATTEMPTS:
            c = queryCourseTopicQuestionAttempts(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_INTERNAL_COURSES_ID_TOPICS_QUESTIONS:
            c = queryInternalCourseTopicsQuestions(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_BULK_COURSES_ID_MODULES:
            c = queryInternalCourseModules(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_INTERNAL_COURSES_ID_TOPICS_ID_LESSON:
            c = queryInternalCourseTopicLesson(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case URI_INTERNAL_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES:
            c = queryInternalCourseTopicQuestionsChoices(uri, projection, selection, selectionArgs, sortOrder);
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // setNotificationUri is called on the cursor the worker returned; a worker returning null
        // here would fail at this line, and the shown workers all return the result of
        // SQLiteQueryBuilder.query.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Single-row inserts are not offered on any route; data enters through bulkInsert instead.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    /**
     * Only the single-topic and single-question Uris accept updates; each worker limits the update
     * to the id in the path and ANDs in the caller's selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
        // This case label is URI_COURSES_ID_TOPICS_ID under another name, so a Uri from
        // uriCourseTopic or uriUpdateCourseTopic lands here.
        case URI_UPDATE_COURSES_ID_TOPICS_ID:
            count = updateCourseTopic(uri, values, selection, selectionArgs);
            break;
        case URI_UPDATE_COURSES_ID_TOPICS_ID_QUESTIONS_ID:
            count = updateCourseTopicQuestion(uri, values, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return count;
    }

    /**
     * Only the topic-wide attempts path accepts deletes; the worker also clears the topic's
     * current session inside the same transaction.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
        case URI_DELETE_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS:
            return deleteCourseTopicQuestionsAttempts(uri, selection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Dispatches a batch to the worker for its route and returns that worker's count; the count
     * depends on the worker, and not every worker returns the number of rows written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int count;
        // Several labels here share values with query routes, so the case order does not matter,
        // but adding a case whose value equals an existing label would not compile, which keeps
        // bulk routes distinct.
        switch (uriMatcher.match(uri)) {
        case URI_BULK_COURSES:
            count = bulkCourses(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS:
            count = bulkCourseTopics(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS:
            count = bulkCourseTopicLessonChapters(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_QUESTIONS:
            count = bulkCourseTopicsQuestions(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_MODULES:
            count = bulkCourseModules(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_LESSON:
            count = bulkCourseTopicLesson(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES:
            count = bulkCourseTopicQuestionsChoices(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_SESSIONS:
            count = bulkCourseTopicsSessions(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_CHOICES:
            count = bulkCourseTopicsChoices(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_LESSON_CHAPTERS_SECTIONS:
            count = bulkCourseTopicLessonChaptersSections(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_SECTIONS:
            count = bulkCourseTopicQuestionsSections(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_EXPLANATIONS:
            count = bulkCourseTopicQuestionsExplanations(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_HINTS:
            count = bulkCourseTopicQuestionsHints(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_CHOICES_SECTIONS:
            count = bulkCourseTopicQuestionsChoicesSections(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS:
            count = bulkCourseTopicQuestions(uri, valuesArray);
            break;
        case URI_BULK_COURSES_ID_TOPICS_ID_QUESTIONS_ATTEMPTS:
            count = bulkCourseTopicQuestionsAttempts(uri, valuesArray);
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return count;
    }

    /**
     * The left join keeps courses whose author user row is missing; their users columns come back
     * null instead of the course being dropped.
     */
    public Cursor queryCourses(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("courses left join users on users._id=courses_author_user_id");
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Three-way join from topics up through modules to courses without any where clause, so every
     * topic of every course is returned unless the caller's selection narrows it.
     */
    public Cursor queryCoursesTopics(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("topics inner join modules on modules._id=topics_module_id"
                + " inner join courses on courses._id=modules_course_id");
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * For courses/5 the path segments are [courses, 5], so get(1) yields the course id 5 placed in
     * the where clause.
     */
    public Cursor queryCourse(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("courses left join users on users._id=courses_author_user_id");
        // appendWhere text is combined with the caller's selection by SQLiteQueryBuilder, so a
        // caller can only narrow the course row further, not widen it.
        qb.appendWhere("courses._id=" + uri.getPathSegments().get(1));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Topics are tied to a course through their module, so the filter tests modules_course_id
     * rather than any topic column.
     */
    public Cursor queryCourseTopics(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("topics inner join modules on modules._id=topics_module_id");
        qb.appendWhere("modules_course_id=" + uri.getPathSegments().get(1));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * For courses/5/topics/7 get(3) is 7; the course id at index 1 is not used, so the topic is
     * found even when the path names another course.
     */
    public Cursor queryCourseTopic(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("topics inner join modules on modules._id=topics_module_id");
        qb.appendWhere("topics._id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Lessons for the topic are inner-joined to their chapters, so a lesson with no chapters
     * yields no rows, and each chapter row carries its lesson's columns.
     */
    public Cursor queryCourseTopicLessonChapters(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("lessons inner join chapters on chapters_lesson_id=lessons._id");
        qb.appendWhere("lessons_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * For courses/5/topics/7/lessons/chapters/12 get(6) is the chapter id 12; the join keeps only
     * sections whose parent type is the fixed value used for chapters and whose parent id is that
     * chapter.
     */
    public Cursor queryCourseTopicLessonChapter(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("chapters inner join sections on sections_parent_type=1 and sections_parent_id=chapters._id");
        qb.appendWhere("chapters._id=" + uri.getPathSegments().get(6));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Sessions are filtered by the topic id at index 3 without a join, so only topic_sessions
     * columns are available to the projection.
     */
    public Cursor queryCourseTopicSessions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("topic_sessions");
        qb.appendWhere("topic_sessions_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The left join returns every question of the topic; one with no attempts appears once with
     * null attempt columns, while one with three attempts appears three times.
     */
    public Cursor queryCourseTopicQuestions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions left join attempts on attempts_question_id=questions._id");
        qb.appendWhere("questions_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Same tables as queryCourseTopicQuestions but with an inner join, so questions without
     * attempts are left out and only attempted questions appear.
     */
    public Cursor queryCourseTopicQuestionsAttempts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join attempts on attempts_question_id=questions._id");
        qb.appendWhere("questions_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * For courses/5/topics/7/questions/9 get(5) is 9; sections are matched to the question by a
     * fixed parent type, and the explanation and hint queries below differ only in that type
     * value.
     */
    public Cursor queryCourseTopicQuestion(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join sections on sections_parent_type=2 and sections_parent_id=questions._id");
        qb.appendWhere("questions._id=" + uri.getPathSegments().get(5));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor queryCourseTopicQuestionExplanation(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join sections on sections_parent_type=3 and sections_parent_id=questions._id");
        qb.appendWhere("questions._id=" + uri.getPathSegments().get(5));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor queryCourseTopicQuestionHint(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join sections on sections_parent_type=4 and sections_parent_id=questions._id");
        qb.appendWhere("questions._id=" + uri.getPathSegments().get(5));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Choices are filtered by their question id at index 5 and each choice is joined to its own
     * sections, so a choice without sections yields no rows.
     */
    public Cursor queryCourseTopicQuestionChoices(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("choices inner join sections on sections_parent_type=5 and sections_parent_id=choices._id");
        qb.appendWhere("choices_question_id=" + uri.getPathSegments().get(5));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Reads the attempts of one question directly by attempts_question_id, with no join, so the
     * projection is limited to attempts columns.
     */
    public Cursor queryCourseTopicQuestionAttempts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("attempts");
        qb.appendWhere("attempts_question_id=" + uri.getPathSegments().get(5));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Reached by courses/5/topics/questions; the only id is the course at index 1, and the filter
     * uses topics_course_id from the joined topics table.
     */
    public Cursor queryInternalCourseTopicsQuestions(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join topics on topics._id=questions_topic_id");
        qb.appendWhere("topics_course_id=" + uri.getPathSegments().get(1));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Only the course id at index 1 is applied; the module rows come back unjoined.
     */
    public Cursor queryInternalCourseModules(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("modules");
        qb.appendWhere("modules_course_id=" + uri.getPathSegments().get(1));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the lesson rows of the topic at index 3 without their chapters, unlike
     * queryCourseTopicLessonChapters.
     */
    public Cursor queryInternalCourseTopicLesson(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("lessons");
        qb.appendWhere("lessons_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Lists every choice of every question in the topic; questions with no choices are dropped by
     * the inner join.
     */
    public Cursor queryInternalCourseTopicQuestionsChoices(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("questions inner join choices on choices_question_id=questions._id");
        qb.appendWhere("questions_topic_id=" + uri.getPathSegments().get(3));
        return qb.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Builds the where clause from the topic id in the path; with courses/5/topics/7 and selection
     * "x=?" it becomes "_id=7 and (x=?)", and the parentheses keep an OR inside the caller's
     * selection from escaping the id condition.
     */
    public int updateCourseTopic(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // The matcher only sends digit segments here, so parseLong receives a number; an id above
        // Long.MAX_VALUE would still make it throw NumberFormatException.
        long topicId = Long.parseLong(uri.getPathSegments().get(3));
        String where = "_id=" + topicId
                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
        // Returns the number of rows the update changed, which is 0 or 1 here because _id is
        // matched exactly.
        count = getWritableDatabase().update("topics", values, where, selectionArgs);
        return count;
    }

    /**
     * Same shape as updateCourseTopic but reads the question id at index 5 and updates the
     * questions table; e.g. courses/5/topics/7/questions/9 restricts the update to _id=9.
     */
    public int updateCourseTopicQuestion(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        long questionId = Long.parseLong(uri.getPathSegments().get(5));
        String where = "_id=" + questionId
                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
        count = getWritableDatabase().update("questions", values, where, selectionArgs);
        return count;
    }

    /**
     * Deletes the attempts of the topic at index 3, narrowed by any caller selection, and in the
     * same transaction resets that topic's current session column so the two changes commit or
     * roll back together.
     */
    public int deleteCourseTopicQuestionsAttempts(Uri uri, String selection, String[] selectionArgs) {
        long topicId = Long.parseLong(uri.getPathSegments().get(3));
        // The delete filters attempts by attempts_topic_id, a column of the attempts table itself,
        // rather than joining through questions.
        String where = "attempts_topic_id=" + topicId
                + (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
        SQLiteDatabase db = getWritableDatabase();
        int count;
        try {
            db.beginTransaction();
            // The returned count is the number of attempt rows removed; the topics update that
            // follows does not add to it.
            count = db.delete("attempts", where, selectionArgs);
            // Clear the topic's current session.
            ContentValues values = new ContentValues();
            // The session column is written whether or not any attempts were deleted, so calling
            // this on a topic with no attempts still clears it.
            values.put("topics_current_session", "");
            db.update("topics", values, "_id=?", new String[]{String.valueOf(topicId)});
            // Without this call endTransaction in the finally block rolls back both the delete and
            // the session reset, and the method then ends with the exception that skipped it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Stores a page of course rows, and when the first row marks page 0 it first clears the
     * listing flag that this batch represents, so courses left out of the new listing lose that
     * flag.
     */
    public int bulkCourses(Uri uri, ContentValues[] valuesArray) {
        int count = 0;
        // A null or empty array writes nothing and the method returns 0 without opening a
        // transaction.
        if (valuesArray == null || valuesArray.length == 0) {
            // Ignore
        } else {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                // We assume all the rows in the values array are the same, so we just peek at one record.
                ContentValues tempValues = valuesArray[0];
                // Before insertion, clear the listing flag on the old records.
                if (tempValues.containsKey("courses_temp_page")) {
                    // getAsInteger returns an Integer that is unboxed here, so the page value must
                    // be present and convertible to an integer.
                    int page = tempValues.getAsInteger("courses_temp_page");
                    // Remove the temporary column.
                    tempValues.remove("courses_temp_page");
                    // If first batch of records, reset the old records.
                    if (page == 0) {
                        ContentValues values = new ContentValues();
                        // The checks run in a fixed order and at most one flag is cleared; a first
                        // row carrying both courses_is_search and courses_is_top resets only the
                        // search flag.
                        if (tempValues.containsKey("courses_is_search")) {
                            values.put("courses_is_search", false);
                            db.update("courses", values,
                                    "courses_is_search=?", new String[]{"1"});
                        } else if (tempValues.containsKey("courses_is_top")) {
                            values.put("courses_is_top", false);
                            db.update("courses", values,
                                    "courses_is_top=?", new String[]{"1"});
                        } else if (tempValues.containsKey("courses_is_latest")) {
                            values.put("courses_is_latest", false);
                            db.update("courses", values,
                                    "courses_is_latest=?", new String[]{"1"});
                        } else if (tempValues.containsKey("courses_is_purchased")) {
                            values.put("courses_is_purchased", false);
                            db.update("courses", values,
                                    "courses_is_purchased=?", new String[]{"1"});
                        }
                    }
                }
                // The insert runs inside the same transaction as the flag reset, so the old
                // listing is not cleared unless the new rows can be written too.
                count = doBulkInsert("courses", valuesArray);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Module rows go straight to doBulkInsert with no transaction or flag handling at this level.
     */
    public int bulkCourseModules(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("modules", valuesArray);
    }

    /**
     * Upserts the course's topics row by row inside one transaction; if the first row carries
     * topics_is_deleted, every topic of the course is first marked deleted, so topics absent from
     * the batch stay marked.
     */
    public int bulkCourseTopics(Uri uri, ContentValues[] valuesArray) {
        if (valuesArray == null || valuesArray.length == 0) {
            // Ignore
        } else {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                // We assume all the rows in the values array are the same, so we just peek at one record.
                ContentValues tempValues = valuesArray[0];
                if (tempValues.containsKey("topics_is_deleted")) {
                    ContentValues deletedValues = new ContentValues();
                    deletedValues.put("topics_is_deleted", true);
                    // The course id comes from index 1 of courses/5/topics and is passed as a bind
                    // argument, matching topics_course_id.
                    db.update("topics",
                            deletedValues, "topics_course_id=?",
                            new String[]{uri.getPathSegments().get(1)});
                }
                // Each row is handed to doUpdateOrInsert in turn, and all of them share the
                // transaction begun above.
                for (ContentValues values : valuesArray) {
                    doUpdateOrInsert(getWritableDatabase(), "topics", values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return 0;
    }

    /**
     * Lessons, chapters, questions, choices and attempts are each written through doBulkInsert
     * with only the table name changing; the Uri decides which table receives the rows.
     */
    public int bulkCourseTopicLesson(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("lessons", valuesArray);
    }

    public int bulkCourseTopicLessonChapters(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("chapters", valuesArray);
    }

    /**
     * All section batches, whether under chapters, questions, explanations, hints or choices, go
     * to the same sections table through doBulkInsertSections, so the rows themselves must carry
     * their parent columns.
     */
    public int bulkCourseTopicLessonChaptersSections(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsertSections(uri, valuesArray);
    }

    /**
     * Stores a batch of topic sessions for a course, then raises each topic's
     * topics_percent_complete to the best session score in the batch when it beats the stored
     * value, and finally recomputes the course percentage from its topics.
     */
    public int bulkCourseTopicsSessions(Uri uri, ContentValues[] valuesArray) {
        int count = 0;
        // For courses/5/topics/topic_sessions index 1 holds 5, and the same id is used both to
        // load current percentages and to update course progress.
        long courseId = Long.parseLong(uri.getPathSegments().get(1));
        Map<Long, Integer> currentBestCorrectPercentMap = new HashMap<>();
        // Get the previous best correct percentage.
        Cursor c = null;
        try {
            // The current percentages are read before the write transaction opens, through a Uri
            // built by uriCourseTopics so queryCourseTopics finds the course id at index 1.
            c = queryCourseTopics(uriCourseTopics(getContext(), courseId),
                    new String[]{"topics._id", "topics_percent_complete"}, null, null, null);
            // Column 0 is the topic id and column 1 its stored percentage, in the order of the
            // projection array above; reordering the projection would swap them.
            if (c != null && c.moveToFirst()) {
                do {
                    currentBestCorrectPercentMap.put(c.getLong(0), c.getInt(1));
                } while (c.moveToNext());
            }
        } finally {
            // The cursor is closed in finally so it is released even when reading a row throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Map the best correct percentage.
            Map<Long, Integer> bestCorrectPercentMap = new HashMap<>();
            for (ContentValues values : valuesArray) {
                doUpdateOrInsert(db, "topic_sessions", values);
                count++;
                // Get the correct percent.
                Long topicId = values.getAsLong("topic_sessions_topic_id");
                Integer correctPercent = values.getAsInteger("topic_sessions_correct_percent");
                // Example: sessions for topic 7 scoring 50, 80 and 70 leave 80 in the map, since
                // 80 beats 50 and 70 does not beat 80.
                Integer currentBestPercent = bestCorrectPercentMap.get(topicId);
                if (currentBestPercent != null) {
                    // If performance improved, update the list.
                    if (correctPercent > currentBestPercent) {
                        bestCorrectPercentMap.put(topicId, correctPercent);
                    }
                } else {
                    bestCorrectPercentMap.put(topicId, correctPercent);
                }
            }
            // Update the topic details with new best correct percentage.
            ContentValues values = new ContentValues();
            // Continuing the example, if topic 7 is stored at 60 the batch best of 80 is written;
            // if it is stored at 90 the topic is skipped, and a topic with no stored value is
            // always written.
            for (Long key : bestCorrectPercentMap.keySet()) {
                Integer currentBestPercent = currentBestCorrectPercentMap.get(key);
                Integer correctPercent = bestCorrectPercentMap.get(key);
                if (currentBestPercent != null) {
                    if (correctPercent <= currentBestPercent) {
                        // If performance did not improve, we don't need to do anything.
                        continue;
                    }
                }
                // The single ContentValues is reused for each topic, so it is cleared first to
                // avoid carrying another topic's key.
                values.clear();
                values.put("topics_percent_complete", correctPercent);
                db.update("topics", values, "_id=?",
                        new String[]{String.valueOf(key)});
            }
            // Course progress is recomputed inside the same transaction, so it sees the topic
            // percentages just written and commits together with them.
            updateCourseProgress(db, courseId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Returns the number of session rows processed, not the number of topics changed.
        return count;
    }

    /**
     * Both this method and bulkCourseTopicQuestions write to the questions table; they differ only
     * in which Uri routes to them.
     */
    public int bulkCourseTopicsQuestions(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("questions", valuesArray);
    }

    public int bulkCourseTopicsChoices(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("choices", valuesArray);
    }

    public int bulkCourseTopicQuestions(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("questions", valuesArray);
    }

    public int bulkCourseTopicQuestionsSections(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsertSections(uri, valuesArray);
    }

    public int bulkCourseTopicQuestionsExplanations(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsertSections(uri, valuesArray);
    }

    public int bulkCourseTopicQuestionsHints(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsertSections(uri, valuesArray);
    }

    public int bulkCourseTopicQuestionsChoices(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("choices", valuesArray);
    }

    public int bulkCourseTopicQuestionsChoicesSections(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsertSections(uri, valuesArray);
    }

    public int bulkCourseTopicQuestionsAttempts(Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert("attempts", valuesArray);
    }

    /**
     * Funnels every section batch into doBulkReplace on the sections table, so all five section
     * routes share one write path.
     */
    private int doBulkInsertSections(Uri uri, ContentValues[] valuesArray) {
        return doBulkReplace("sections", valuesArray);
    }

    /**
     * Update course progress.
     * @param db SQLite database.
     * @param courseId the course id.
     */
    public static void updateCourseProgress(SQLiteDatabase db, long courseId) {
        // Takes an open database rather than opening one, so it runs inside whatever transaction
        // the caller holds; the result defaults to 0 when the course has no topics.
        int courseCompletePercent = 0;
        Cursor c = null;
        // Update the course completion percentage.
        try {
            // Reaches topics through modules, so a topic counts toward the course only when its
            // module's modules_course_id matches.
            c = db.query(
                    "modules inner join topics on topics_module_id=modules._id"
                    , new String[]{"topics_percent_complete"}
                    , "modules_course_id=?"
                    , new String[]{String.valueOf(courseId)}, null, null, null
            );
            // The average is taken only when at least one row exists, so getCount is at least 1
            // and the division cannot be by zero; topics at 100, 50 and 1 sum to 151, and 151 / 3
            // truncates to 50.
            if (c != null && c.moveToFirst()) {
                int totalPercent = 0;
                do {
                    totalPercent += c.getInt(0);
                } while (c.moveToNext());
                // Set the top level course complete percentage.
                courseCompletePercent = totalPercent / c.getCount();
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a value throws before
            // the update runs.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // The course row is written even when the average is 0, so a course whose topics were all
        // removed is reset to 0 instead of keeping its old value.
        ContentValues courseValues = new ContentValues();
        courseValues.put("courses_percent_complete", courseCompletePercent);
        db.update("courses", courseValues, "_id=?",
                new String[]{String.valueOf(courseId)});
    }

    /**
     * Convenience method to retrieve the base content Uri.
     */
    protected static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context, CoursesProvider.class)
                + "/courses");
    }

    /**
     * For query.
     */
    public static Uri uriCourses(Context context) {
        // Query helpers build Uris whose segment positions match what the workers read; courses
        // stays at index 0, the course id at 1 and the topic id at 3.
        return getContentUri(context);
    }

    public static Uri uriCoursesTopics(Context context) {
        return Uri.withAppendedPath(uriCourses(context), "topics");
    }

    /**
     * ContentUris.withAppendedId adds the id as a new path segment, e.g. course 5 gives
     * .../courses/5, which matches "courses/#".
     */
    public static Uri uriCourse(Context context, long courseId) {
        return ContentUris.withAppendedId(uriCourses(context), courseId);
    }

    public static Uri uriCourseTopics(Context context, long courseId) {
        return Uri.withAppendedPath(uriCourse(context, courseId),
                "topics");
    }

    public static Uri uriCourseTopic(Context context, long courseId, long topicId) {
        return ContentUris.withAppendedId(uriCourseTopics(context, courseId), topicId);
    }

    public static Uri uriCourseTopicLessonChapters(Context context, long courseId, long topicId) {
        // Example: course 5 and topic 7 give .../courses/5/topics/7/lessons/chapters, and
        // appending chapter 12 in the next helper puts the chapter id at index 6.
        return uriCourseTopic(context, courseId, topicId).buildUpon()
                .appendPath("lessons")
                .appendPath("chapters").build();
    }

    public static Uri uriCourseTopicLessonChapter(Context context, long courseId, long topicId, long chapterId) {
        return ContentUris.withAppendedId(uriCourseTopicLessonChapters(context, courseId, topicId), chapterId);
    }

    /**
     * Produces .../courses/5/topics/7/topic_sessions for a single topic; the batch path for
     * sessions uses the course-wide form instead.
     */
    public static Uri uriCourseTopicSessions(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriCourseTopic(context, courseId, topicId),
                "topic_sessions");
    }

    public static Uri uriCourseTopicQuestions(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriCourseTopic(context, courseId, topicId),
                "questions");
    }

    public static Uri uriCourseTopicQuestionsAttempts(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriCourseTopicQuestions(context, courseId, topicId), "attempts");
    }

    public static Uri uriCourseTopicQuestion(Context context, long courseId, long topicId, long questionId) {
        // Course 5, topic 7 and question 9 give .../courses/5/topics/7/questions/9, where index 5
        // holds the question id read by the question workers.
        return ContentUris.withAppendedId(uriCourseTopicQuestions(context, courseId, topicId), questionId);
    }

    public static Uri uriCourseTopicQuestionExplanation(Context context, long courseId, long topicId, long questionId) {
        return Uri.withAppendedPath(uriCourseTopicQuestion(context, courseId, topicId, questionId),
                "explanation");
    }

    public static Uri uriCourseTopicQuestionHint(Context context, long courseId, long topicId, long questionId) {
        return Uri.withAppendedPath(uriCourseTopicQuestion(context, courseId, topicId, questionId),
                "hint");
    }

    public static Uri uriCourseTopicQuestionChoices(Context context, long courseId, long topicId, long questionId) {
        return Uri.withAppendedPath(uriCourseTopicQuestion(context, courseId, topicId, questionId),
                "choices");
    }

    public static Uri uriCourseTopicQuestionAttempts(Context context, long courseId, long topicId, long questionId) {
        return Uri.withAppendedPath(uriCourseTopicQuestion(context, courseId, topicId, questionId),
                "attempts");
    }

    /**
     * Omits any topic id, giving .../courses/5/topics/questions, so the worker for it filters by
     * course alone.
     */
    public static Uri uriInternalCourseTopicsQuestions(Context context, long courseId) {
        return Uri.withAppendedPath(uriCourseTopics(context, courseId), "questions");
    }

    public static Uri uriInternalCourseModules(Context context, long courseId) {
        return Uri.withAppendedPath(uriCourse(context, courseId), "modules");
    }

    public static Uri uriInternalCourseTopicLesson(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriCourseTopic(context, courseId, topicId), "lessons");
    }

    /**
     * Gives .../courses/5/topics/7/questions/choices; "choices" sits where a question id would go
     * but is not numeric, so it reaches the topic-wide choices route.
     */
    public static Uri uriInternalCourseTopicQuestionsChoices(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriCourseTopicQuestions(context, courseId, topicId),
                "choices");
    }

    /**
     * For update.
     */
    public static Uri uriUpdateCourseTopic(Context context, long courseId, long topicId) {
        // Returns the same Uri as uriCourseTopic because the update route reuses that match code.
        return uriCourseTopic(context, courseId, topicId);
    }

    public static Uri uriUpdateCourseTopicQuestion(Context context, long courseId, long topicId, long questionId) {
        return uriCourseTopicQuestion(context, courseId, topicId, questionId);
    }

    /**
     * For delete.
     */
    public static Uri uriDeleteCourseTopicQuestionsAttempts(Context context, long courseId, long topicId) {
        // Same Uri as uriCourseTopicQuestionsAttempts; delete clears the topic's attempts while
        // query lists them.
        return uriCourseTopicQuestionsAttempts(context, courseId, topicId);
    }

    /**
     * For bulk insert.
     */
    public static Uri uriBulkCourses(Context context) {
        // The course list Uri accepts both queries and batches, since the bulk and query codes for
        // it are equal.
        return uriCourses(context);
    }

    public static Uri uriBulkCourseModules(Context context, long courseId) {
        return uriInternalCourseModules(context, courseId);
    }

    public static Uri uriBulkCourseTopics(Context context, long courseId) {
        return uriCourseTopics(context, courseId);
    }

    public static Uri uriBulkCourseTopicsSessions(Context context, long courseId) {
        // Gives .../courses/5/topics/topic_sessions, which matches the bulk-only sessions route,
        // so the course id at index 1 is the one bulkCourseTopicsSessions uses for progress.
        return Uri.withAppendedPath(uriCourseTopics(context, courseId), "topic_sessions");
    }

    public static Uri uriBulkCourseTopicsQuestions(Context context, long courseId) {
        return uriInternalCourseTopicsQuestions(context, courseId);
    }

    public static Uri uriBulkCourseTopicsChoices(Context context, long courseId) {
        // The course-wide choices path is bulk-only, so a query or getType call with this Uri
        // throws.
        return Uri.withAppendedPath(uriCourseTopics(context, courseId), "choices");
    }

    public static Uri uriBulkCourseTopicLesson(Context context, long courseId, long topicId) {
        return uriInternalCourseTopicLesson(context, courseId, topicId);
    }

    public static Uri uriBulkCourseTopicLessonChapters(Context context, long courseId, long topicId) {
        return uriCourseTopicLessonChapters(context, courseId, topicId);
    }

    public static Uri uriBulkCourseTopicLessonChaptersSections(Context context, long courseId, long topicId) {
        // Appends "sections" after .../lessons/chapters, and since that segment is not numeric it
        // cannot be mistaken for a chapter id.
        return Uri.withAppendedPath(uriBulkCourseTopicLessonChapters(context, courseId, topicId),
                "sections");
    }

    public static Uri uriBulkCourseTopicQuestions(Context context, long courseId, long topicId) {
        return uriCourseTopicQuestions(context, courseId, topicId);
    }

    public static Uri uriBulkCourseTopicQuestionsSections(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriBulkCourseTopicQuestions(context, courseId, topicId),
                "sections");
    }

    public static Uri uriBulkCourseTopicQuestionsExplanations(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriBulkCourseTopicQuestions(context, courseId, topicId),
                "explanation");
    }

    public static Uri uriBulkCourseTopicQuestionsHints(Context context, long courseId, long topicId) {
        return Uri.withAppendedPath(uriBulkCourseTopicQuestions(context, courseId, topicId),
                "hint");
    }

    public static Uri uriBulkCourseTopicQuestionsChoices(Context context, long courseId, long topicId) {
        return uriInternalCourseTopicQuestionsChoices(context, courseId, topicId);
    }

    public static Uri uriBulkCourseTopicQuestionsChoicesSections(Context context, long courseId, long topicId) {
        // Builds .../questions/choices/sections for the choice-section batch route; its rows go
        // through doBulkInsertSections like the other section paths.
        return Uri.withAppendedPath(uriBulkCourseTopicQuestionsChoices(context, courseId, topicId),
                "sections");
    }

    /**
     * Returns the topic-wide attempts Uri, so one path serves listing, deleting and
     * batch-inserting a topic's attempts.
     */
    public static Uri uriBulkCourseTopicQuestionsAttempts(Context context, long courseId, long topicId) {
        return uriCourseTopicQuestionsAttempts(context, courseId, topicId);
    }
}
