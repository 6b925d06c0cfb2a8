/*
 * Owns the SQLite file for the app, hands out one shared helper through getDefault, creates the
 * full current schema on a fresh install and upgrades older databases one step at a time. onCreate
 * builds all twelve tables in their version 6 layout, plus server-id indexes on ten of them.
 * onUpgrade enters its switch at the case matching oldVersion and falls through every later case,
 * so each step runs once and in order. Rows point to their parents through plain integer columns
 * such as topics_module_id or modules_course_id, with no foreign key constraints, and most tables
 * also keep a text server id. A schema change has to appear both in onCreate and in a new upgrade
 * step, with VERSION raised to match.
 */
package com.meldenor.courses.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Handed to SQLiteOpenHelper: a fresh database gets onCreate only, and a stored database with
	 * a lower version gets onUpgrade.
	 */
	protected static final int VERSION = 6;
	protected static final String NAME = "courses.db";

	private static DBHelper instance = null;

	/**
	 * synchronized keeps lazy creation to a single instance across threads; after the first call
	 * the context argument is ignored.
	 */
	public static synchronized DBHelper getDefault(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}

		return instance;
	}

	protected Context context;

	private DBHelper(Context context) {
		// The application context is kept, not the caller's, because the shared instance outlives
		// any single screen.
		super(context.getApplicationContext(), NAME, null, VERSION);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws SQLiteException, the statements after it are skipped and the
		// exception is only printed; onCreate still returns normally.
		try {
			db.execSQL("create table users"
					+ " (_id integer primary key autoincrement, users_server_id text, users_USERNAME text, "
					+ "users_url_icon text, users_name text);");

			db.execSQL("create table courses"
					+ " (_id integer primary key autoincrement, "
					+ "courses_server_id text, "
					+ "courses_author_user_id integer default 0, "
					+ "courses_date datetime, "
					+ "courses_url_icon text, "
					+ "courses_title text, "
					+ "courses_description text, "
					+ "courses_rate real default 0, "
					+ "courses_number_of_rates integer default 0, "
					+ "courses_number_of_downloads integer default 0, "
					+ "courses_price real default 0, "
					+ "courses_is_purchased boolean default 0, "
					+ "courses_is_installed boolean default 0, "
					+ "courses_is_latest boolean default 0, "
					+ "courses_is_top boolean default 0,"
					+ "courses_order integer, "
					+ "courses_percent_complete integer default 0, "
					+ "courses_is_removed integer default 0, "
					+ "courses_is_search boolean default 0, "
					+ "courses_etag text, "
					+ "courses_usage_etag text, "
					+ "courses_stats_etag text, "
					+ "courses_user_rate real default 0, "
					+ "courses_store_code text, "
					+ "courses_is_featured boolean default 0, "
					+ "courses_url_featured_image text, "
					+ "courses_order_featured integer default 0, "
					+ "courses_number_of_questions integer default 0, "
					+ "courses_number_of_questions_answered integer default 0, "
					+ "courses_number_of_questions_correct integer default 0, "
					+ "courses_number_of_correct_first_time integer default 0, "
					+ "courses_number_of_correct_last_time integer default 0, "
					+ "courses_sync_state integer default 0);");

			// Modules belong to a course through modules_course_id; topics point back to both
			// module and course.
			db.execSQL("create table modules (_id integer primary key autoincrement, "
					+ "modules_server_id text, modules_course_id integer, modules_title text, "
					+ "modules_order integer);");

			// topics_module_id is what TopicsAdapter groups its sections by.
			db.execSQL("create table topics"
					+ " (_id integer primary key autoincrement, "
					+ "topics_server_id text, "
					+ "topics_course_id integer default 0, "
					+ "topics_module_id integer, "
					+ "topics_title text, "
					+ "topics_number_of_questions integer default 0, "
					+ "topics_percent_complete integer default 0, "
					// time spent answering questions
					+ "topics_current_total_time datetime default 0, "
					// if topic answers should be shuffled
					+ "topics_shuffle_answers boolean default 0, "
					+ "topics_etag text, "
					+ "topics_number_of_users integer default 0, "
					+ "topics_current_session text, "
					+ "topics_is_deleted boolean default 0, "
					+ "topics_correct_percent integer default 0, "
					+ "topics_avg_correct_percent integer default 0, "
					+ "topics_is_content_downloaded boolean default 0, "
					+ "topics_number_of_questions_answered integer default 0, "
					+ "topics_number_of_questions_correct integer default 0, "
					+ "topics_number_of_correct_first_time integer default 0, "
					+ "topics_number_of_correct_last_time integer default 0, "
					+ "topics_total_time datetime default 0, "
					+ "topics_started_date datetime default 0, "
					+ "topics_stats_etag text, "
					+ "topics_usage_etag text, "
					+ "topics_order integer);");

			db.execSQL("create table lessons"
					+ " (_id integer primary key autoincrement, "
					+ "lessons_server_id text, "
					+ "lessons_topic_id integer);");

			db.execSQL("create table chapters"
					+ " (_id integer primary key autoincrement, "
					+ "chapters_server_id text, "
					+ "chapters_lesson_id integer, "
					+ "chapters_title text, "
					+ "chapters_order integer);");

			db.execSQL("create table questions (_id integer primary key autoincrement, "
					+ "questions_server_id text, questions_topic_id integer, "
					+ "questions_number_of_users integer default 0, "
					+ "questions_number_of_correct integer default 0, "
					+ "questions_difficulty text, "
					+ "questions_correct_rate integer default 0, "
					+ "questions_time_spent datetime default 0, "
					+ "questions_order integer);"
					);

			db.execSQL("create table choices (_id integer primary key autoincrement, "
					+ "choices_server_id text, choices_question_id integer, "
					+ "choices_is_correct boolean default 0, "
					+ "choices_number_of_selected integer default 0, "
					+ "choices_percent_selected real default 0, "
					+ "choices_order integer);");

			db.execSQL("create table attempts"
					+ " (_id integer primary key autoincrement, "
					+ "attempts_server_id text, "
					+ "attempts_topic_id integer, "
					+ "attempts_question_id integer, "
					+ "attempts_choices_ids text, "
					+ "attempts_choices_server_ids text, "
					+ "attempts_session text, "
					+ "attempts_is_correct boolean default 0);");

			// sections has no _id column; each row is keyed by its server id, and parent id plus
			// parent type name the record that owns the content.
			db.execSQL("create table sections"
					+ " (sections_server_id text primary key, "
					+ "sections_parent_id integer, "
					+ "sections_parent_type integer, "
					+ "sections_type integer, "
					+ "sections_content text, "
					+ "sections_order integer, "
					+ "sections_is_downloaded boolean default 0);");

			// question response commits
			db.execSQL("create table commits"
					+ " (_id integer primary key autoincrement, "
					+ "commits_server_id text, "
					+ "commits_action text, "
					+ "commits_question_server_id text, "
					+ "commits_topic_server_id text, "
					+ "commits_choices_server_ids text, "
					+ "commits_total_time datetime default 0, commits_session text, "
					+ "commits_time_explanation datetime default 0, commits_sync_state integer default 0);"
					);

			// Created with the same columns as in upgradeV2, so fresh and upgraded databases
			// match.
			db.execSQL("create table topic_sessions"
					+ " (_id integer primary key autoincrement, "
					+ "topic_sessions_server_id text, "
					+ "topic_sessions_topic_id integer, "
					+ "topic_sessions_completed_date datetime default 0, "
					+ "topic_sessions_correct_percent integer default 0, "
					+ "topic_sessions_time datetime default 0);");

			db.execSQL("create table stores"
					+ " (_id integer primary key autoincrement, "
					+ "stores_server_id text, "
					+ "stores_title text, "
					+ "stores_flag_url text);");

			// Runs after every table exists; questions, topic_sessions and stores get no server-id
			// index.
			createCommonIndexes(db);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// each step falls through to the next one
		switch (oldVersion) {
			// Upgrading from 1 runs all five steps, and from 4 only upgradeV5 and upgradeV6; an
			// oldVersion matching no case runs nothing.
			case 1:
				upgradeV2(db);
			case 2:
				upgradeV3(db);
			case 3:
				upgradeV4(db);
			case 4:
				upgradeV5(db);
			case 5:
				upgradeV6(db);
		}
	}

	/**
	 * Creates one index per table on its server id column, e.g. courses_server_id_idx on
	 * courses(courses_server_id). It is called only from onCreate and from upgradeV6, once for
	 * each database, because a plain create index fails if the index already exists.
	 */
	private void createCommonIndexes(SQLiteDatabase db) {
		String[] tables = {"users", "courses", "modules", "topics", "lessons", "chapters",
				"choices", "attempts", "sections", "commits"};
		for (String tableName : tables) {
			db.execSQL("create index " + tableName + "_server_id_idx on " + tableName + "(" + tableName + "_server_id)");
		}
	}

	/**
	 * Adds the session and statistics columns, plus the topic_sessions table, to a version 1
	 * database.
	 */
	private void upgradeV2(SQLiteDatabase db) {

		// user rate
		db.execSQL("alter table courses add column courses_user_rate real default 0;");

		// number of users on topic
		db.execSQL("alter table topics add column topics_number_of_users integer default 0;");

		// current session server id, for topic stats
		db.execSQL("alter table topics add column topics_current_session text;");
		// Must keep the same columns as the topic_sessions definition in onCreate.
		db.execSQL("create table topic_sessions"
				+ " (_id integer primary key autoincrement, topic_sessions_server_id"
				+ " text, topic_sessions_topic_id integer, "
				+ "topic_sessions_completed_date datetime default 0, "
				+ "topic_sessions_correct_percent integer default 0, "
				+ "topic_sessions_time datetime default 0);");

		// question stats
		db.execSQL("alter table questions add column questions_number_of_users"
				+ " integer default 0;");
		db.execSQL("alter table questions add column questions_number_of_correct"
				+ " integer default 0;");
		db.execSQL("alter table questions add column questions_difficulty"
				+ " text;");

		// choice stats
		db.execSQL("alter table choices add column choices_number_of_selected"
				+ " integer default 0;");
		db.execSQL("alter table choices add column choices_percent_selected"
				+ " real default 0;");

		// attempt session
		db.execSQL("alter table attempts add column attempts_session text;");

		// commit session
		db.execSQL("alter table commits add column commits_session text;");
	}

	/**
	 * Adds etag columns to courses and course link, deleted flag and correct percent to topics.
	 */
	private void upgradeV3(SQLiteDatabase db) {

		// usage etag
		db.execSQL("alter table courses add column courses_usage_etag text;");

		// stats etag
		db.execSQL("alter table courses add column courses_stats_etag text;");

		// course id
		db.execSQL("alter table topics add column topics_course_id integer default 0;");

		// is deleted
		db.execSQL("alter table topics add column topics_is_deleted boolean default 0;");

		// percent correct
		db.execSQL("alter table topics add column topics_correct_percent integer default 0;");
	}

	/**
	 * Adds the community average that TopicsAdapter reads as topics_avg_correct_percent.
	 */
	private void upgradeV4(SQLiteDatabase db) {

		// average percent correct
		db.execSQL("alter table topics add column topics_avg_correct_percent integer default 0;");
	}

	/**
	 * Adds the store code to courses and creates the stores table with the same columns as
	 * onCreate.
	 */
	private void upgradeV5(SQLiteDatabase db) {

		// store code
		db.execSQL("alter table courses add column courses_store_code text;");

		// stores table
		db.execSQL("create table stores"
				+ " (_id integer primary key autoincrement, stores_server_id text, "
				+ "stores_title text, stores_flag_url text);");
	}

	/**
	 * Adds featured-course fields and per-course, per-topic, per-question, per-attempt and
	 * per-commit statistics, then blanks stats etags and creates the server-id indexes.
	 */
	private void upgradeV6(SQLiteDatabase db) {
		// is featured
		db.execSQL("alter table courses add column courses_is_featured boolean default 0;");

		// featured image url
		db.execSQL("alter table courses add column courses_url_featured_image text;");

		// order featured
		db.execSQL("alter table courses add column courses_order_featured integer default 0;");

		// total questions
		db.execSQL("alter table courses add column courses_number_of_questions"
				+ " integer default 0;");

		// total questions answered
		db.execSQL("alter table courses add column courses_number_of_questions_answered"
				+ " integer default 0;");

		// total questions correct
		db.execSQL("alter table courses add column courses_number_of_questions_correct"
				+ " integer default 0;");
		
		// total correct first time
		db.execSQL("alter table courses add column courses_number_of_correct_first_time"
				+ " integer default 0;");
		
		// total correct last time
		db.execSQL("alter table courses add column courses_number_of_correct_last_time"
				+ " integer default 0;");

		// content downloaded flag, existing topics default to downloaded
		db.execSQL("alter table topics add column topics_is_content_downloaded"
				+ " boolean default 1;");

		// total questions answered
		db.execSQL("alter table topics add column topics_number_of_questions_answered"
				+ " integer default 0;");

		// total questions correct
		db.execSQL("alter table topics add column topics_number_of_questions_correct"
				+ " integer default 0;");
		
		// total correct first time
		db.execSQL("alter table topics add column topics_number_of_correct_first_time"
				+ " integer default 0;");
		
		// total correct last time
		db.execSQL("alter table topics add column topics_number_of_correct_last_time"
				+ " integer default 0;");

		// total time
		db.execSQL("alter table topics add column topics_total_time"
				+ " datetime default 0;");

		// started date
		db.execSQL("alter table topics add column topics_started_date"
				+ " datetime default 0;");

		// stats etag
		db.execSQL("alter table topics add column topics_stats_etag"
				+ " text;");

		// usage etag
		db.execSQL("alter table topics add column topics_usage_etag"
				+ " text;");

		// correct rate
		db.execSQL("alter table questions add column questions_correct_rate"
				+ " integer default 0;");

		// time spent
		db.execSQL("alter table questions add column questions_time_spent"
				+ " datetime default 0;");

		// server choices ids
		db.execSQL("alter table attempts add column attempts_choices_server_ids"
				+ " text;");

		// commit time explanation
		db.execSQL("alter table commits add column commits_time_explanation"
				+ " datetime default 0;");

		// A null where clause updates every course row, so after this step no course keeps its
		// earlier courses_stats_etag value.
		ContentValues values = new ContentValues();
		values.put("courses_stats_etag", "");

		db.update("courses", values, null, null);
		// Indexes are created last, after every table and column change for this version.
		createCommonIndexes(db);
	}
}
