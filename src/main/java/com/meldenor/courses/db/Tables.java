/*
 * Describes the schema of the local SQL database entirely as string constants. Each nested class
 * holds one table's name, its column names and a CREATE_SCRIPT built by concatenating those same
 * constants, so a column's name and its declaration in the script always share one source. Column
 * names are prefixed with the table name (for example "courses_title"), which keeps them distinct
 * across tables when queries join several tables. The nested code classes (SyncState,
 * Sections.ParentType, Sections.Type and Commits.Actions) hold the values stored in particular
 * integer or text columns.
 */
package com.meldenor.courses.db;

public class Tables {
	/**
	 * Appended after "<table>_" to form every table's server id column, e.g. Courses.SERVER_ID
	 * becomes "courses_server_id"; Commits and Attempts also use it inside longer names such as
	 * "commits_question_server_id".
	 */
	public static final String SERVER_ID_SUFFIX = "server_id";
	/**
	 * Only Courses and Commits build a sync state column from this suffix; the values written
	 * there are the SyncState codes at the end of this file.
	 */
	public static final String SYNC_STATE_SUFFIX = "sync_state";
	public static class Courses
	{		
		public static final String TABLE_NAME = "courses";
		/**
		 * Every table except sections has a column named plainly "_id", so this table-qualified
		 * form ("courses._id") is what tells the id columns apart in a query that joins tables.
		 */
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String AUTHOR_USER_ID = TABLE_NAME + "_author_user_id";
		public static final String DATE = TABLE_NAME + "_date";
		public static final String URL_ICON = TABLE_NAME + "_url_icon";
		public static final String TITLE = TABLE_NAME + "_title";
		public static final String DESCRIPTION = TABLE_NAME + "_description";
		public static final String RATE = TABLE_NAME + "_rate";
		public static final String NUMBER_OF_RATES = TABLE_NAME + "_number_of_rates";
		public static final String NUMBER_OF_DOWNLOADS = TABLE_NAME + "_number_of_downloads";
		public static final String PRICE = TABLE_NAME + "_price";
		/**
		 * Flag columns are declared boolean with default 0, so a row inserted without a value for
		 * them reads as false.
		 */
		public static final String IS_PURCHASED = TABLE_NAME + "_is_purchased";
		public static final String IS_INSTALLED = TABLE_NAME + "_is_installed";
		public static final String IS_LATEST = TABLE_NAME + "_is_latest";
		public static final String IS_TOP = TABLE_NAME + "_is_top";
		/**
		 * The prefixed name "courses_order" is not the SQL keyword ORDER, so it can be used in
		 * statements without quoting.
		 */
		public static final String ORDER = TABLE_NAME + "_order";
		/**
		 * The column defaults to 0, which equals SyncState.NOT_SYNCED, so a newly inserted course
		 * counts as unsynced until the value is changed.
		 */
		public static final String SYNC_STATE = TABLE_NAME + "_" + SYNC_STATE_SUFFIX;
		public static final String PERCENT_COMPLETE = TABLE_NAME + "_percent_complete";
		public static final String IS_REMOVED = TABLE_NAME + "_is_removed";
		public static final String IS_SEARCH = TABLE_NAME + "_is_search";
		/**
		 * The three etag columns are text with no default, so they stay null until a value is
		 * written; the constant name differs from the stored name "courses_etag".
		 */
		public static final String CONTENTS_ETAG = TABLE_NAME + "_etag";
		public static final String USAGE_ETAG = TABLE_NAME + "_usage_etag";
		public static final String STATS_ETAG = TABLE_NAME + "_stats_etag";
		public static final String USER_RATE = TABLE_NAME + "_user_rate";
		public static final String STORE_CODE = TABLE_NAME + "_store_code";
		
		public static final String IS_FEATURED = TABLE_NAME + "_is_featured";
		public static final String URL_FEATURED_IMAGE = TABLE_NAME + "_url_featured_image";
		public static final String ORDER_FEATURED = TABLE_NAME + "_order_featured";
		
		public static final String NUMBER_OF_QUESTIONS = TABLE_NAME + "_number_of_questions";
		public static final String NUMBER_OF_QUESTIONS_ANSWERED = TABLE_NAME + "_number_of_questions_answered";
		public static final String NUMBER_OF_QUESTIONS_CORRECT = TABLE_NAME + "_number_of_questions_correct";
		public static final String NUMBER_OF_CORRECT_FIRST_TIME = TABLE_NAME + "_number_of_correct_first_time";
		public static final String NUMBER_OF_CORRECT_LAST_TIME = TABLE_NAME + "_number_of_correct_last_time";
		
		
		/**
		 * PAGE does not appear in CREATE_SCRIPT, so no column of this name exists in the courses
		 * table; it is only a key name for a value kept outside the stored row.
		 */
		public static class TempValues
		{
			public static final String PAGE = TABLE_NAME + "_temp_page";
		}
		/**
		 * Each column entry ends with ", " except the last one (SYNC_STATE), so a new column must
		 * be added before it or given a trailing comma in turn. A constant declared above becomes
		 * a real column only once it is added here, and a "create table" statement affects only
		 * newly created tables, never the columns of an existing one.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				AUTHOR_USER_ID + " integer default 0, " + 
				DATE + " datetime, " + 
				URL_ICON + " text, " + 
				TITLE + " text, " + 
				DESCRIPTION + " text, " + 
				RATE + " real default 0, " + 
				NUMBER_OF_RATES + " integer default 0, " + 
				NUMBER_OF_DOWNLOADS + " integer default 0, " + 
				PRICE + " real default 0, " + 
				IS_PURCHASED + " boolean default 0, " + 
				IS_INSTALLED + " boolean default 0, " + 
				IS_LATEST + " boolean default 0, " + 
				IS_TOP + " boolean default 0," + 
				ORDER + " integer, " + 
				PERCENT_COMPLETE + " integer default 0, " + 
				IS_REMOVED + " integer default 0, " +
				IS_SEARCH + " boolean default 0, " +
				CONTENTS_ETAG + " text, " +
				USAGE_ETAG + " text, " +
				STATS_ETAG + " text, " +
				USER_RATE + " real default 0, " +
				STORE_CODE + " text, " + 
				IS_FEATURED + " boolean default 0, " +
				URL_FEATURED_IMAGE + " text, " +
				ORDER_FEATURED + " integer default 0, " +			
				NUMBER_OF_QUESTIONS + " integer default 0, " +	
				NUMBER_OF_QUESTIONS_ANSWERED + " integer default 0, " +	
				NUMBER_OF_QUESTIONS_CORRECT + " integer default 0, " +	
				NUMBER_OF_CORRECT_FIRST_TIME + " integer default 0, " +	
				NUMBER_OF_CORRECT_LAST_TIME + " integer default 0, " +	
				SYNC_STATE + " integer default 0" + 
				");";
	}

	/**
	 * Modules sit beneath courses: COURSE_ID is a plain integer with no default and no foreign key
	 * constraint, so nothing in the schema checks that the referenced row exists.
	 */
	public static class Modules
	{
		public static final String TABLE_NAME = "modules";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String COURSE_ID = TABLE_NAME + "_course_id";
		public static final String TITLE = TABLE_NAME + "_title";
		public static final String ORDER = TABLE_NAME + "_order";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				COURSE_ID + " integer, " + 
				TITLE + " text, " + 
				ORDER + " integer" + 
				");";
	}

	/**
	 * Topics carry both a MODULE_ID and a COURSE_ID, plus per-user progress and statistics
	 * counters that mirror the ones on Courses.
	 */
	public static class Topics
	{
		public static final String TABLE_NAME = "topics";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String COURSE_ID = TABLE_NAME + "_course_id";
		public static final String MODULE_ID = TABLE_NAME + "_module_id";
		public static final String TITLE = TABLE_NAME + "_title";
		public static final String NUMBER_OF_QUESTIONS = TABLE_NAME + "_number_of_questions";
		/**
		 * The constant's name and the stored name differ: this column is
		 * "topics_percent_complete".
		 */
		public static final String BEST_CORRECT_PERCENT = TABLE_NAME + "_percent_complete";
		/**
		 * Declared datetime default 0, so a fresh topic starts with the numeric value 0 here
		 * rather than null.
		 */
		public static final String CURRENT_TOTAL_TIME = TABLE_NAME + "_current_total_time";
		public static final String SHUFFLE_ANSWERS = TABLE_NAME + "_shuffle_answers";
		public static final String ETAG = TABLE_NAME + "_etag";
		public static final String NUMBER_OF_USERS = TABLE_NAME + "_number_of_users";
		public static final String CURRENT_SESSION = TABLE_NAME + "_current_session";
		public static final String IS_DELETED = TABLE_NAME + "_is_deleted";
		/**
		 * Stored as "topics_correct_percent", which differs from the constant name;
		 * AVG_CORRECT_PERCENT on the next line is a separate column.
		 */
		public static final String USER_AVG_CORRECT_PERCENT = TABLE_NAME + "_correct_percent";
		public static final String AVG_CORRECT_PERCENT = TABLE_NAME + "_avg_correct_percent";
		public static final String IS_CONTENT_DOWNLOADED = TABLE_NAME + "_is_content_downloaded";
		
		
		public static final String NUMBER_OF_QUESTIONS_ANSWERED = TABLE_NAME + "_number_of_questions_answered";
		public static final String NUMBER_OF_QUESTIONS_CORRECT = TABLE_NAME + "_number_of_questions_correct";
		public static final String NUMBER_OF_CORRECT_FIRST_TIME = TABLE_NAME + "_number_of_correct_first_time";
		public static final String NUMBER_OF_CORRECT_LAST_TIME = TABLE_NAME + "_number_of_correct_last_time";
		public static final String TOTAL_TIME = TABLE_NAME + "_total_time";
		public static final String STARTED_DATE = TABLE_NAME + "_started_date";
		
	    public static final String STATS_ETAG = TABLE_NAME + "_stats_etag";
	    public static final String USAGE_ETAG = TABLE_NAME + "_usage_etag";
	    public static final String ORDER = TABLE_NAME + "_order";
		
		/**
		 * The blank lines inside the concatenation only group the column entries; the trailing ",
		 * " on each entry before ORDER is what keeps the SQL valid.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				COURSE_ID + " integer default 0, " + 
				MODULE_ID + " integer, " + 
				TITLE + " text, " + 
				NUMBER_OF_QUESTIONS + " integer default 0, " + 
				BEST_CORRECT_PERCENT + " integer default 0, " + 
				CURRENT_TOTAL_TIME + " datetime default 0, " +
				SHUFFLE_ANSWERS + " boolean default 0, " +
				ETAG + " text, " +
				NUMBER_OF_USERS + " integer default 0, " + 
				CURRENT_SESSION + " text, " + 
				IS_DELETED + " boolean default 0, " + 
				USER_AVG_CORRECT_PERCENT + " integer default 0, " + 
				AVG_CORRECT_PERCENT + " integer default 0, " + 
				IS_CONTENT_DOWNLOADED + " boolean default 0, " + 
				
				NUMBER_OF_QUESTIONS_ANSWERED + " integer default 0, " + 
				NUMBER_OF_QUESTIONS_CORRECT + " integer default 0, " + 
				NUMBER_OF_CORRECT_FIRST_TIME + " integer default 0, " + 
				NUMBER_OF_CORRECT_LAST_TIME + " integer default 0, " + 
				TOTAL_TIME + " datetime default 0, " + 
				
				STARTED_DATE + " datetime default 0, " + 
				STATS_ETAG + " text, " + 
				USAGE_ETAG + " text, " + 
				ORDER + " integer" + 
				
				");";
	}

	/**
	 * Lessons hold no content columns of their own here, only their identifiers and the integer
	 * TOPIC_ID that links them to a topic.
	 */
	public static class Lessons
	{
		public static final String TABLE_NAME = "lessons";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String TOPIC_ID = TABLE_NAME + "_topic_id";
		/**
		 * TOPIC_ID is the last entry, so it carries no trailing comma.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				TOPIC_ID + " integer" + 
				");";
	}

	/**
	 * Chapters link to a lesson through LESSON_ID and are ordered within it by ORDER.
	 */
	public static class Chapters
	{
		public static final String TABLE_NAME = "chapters";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String LESSON_ID = TABLE_NAME + "_lesson_id";
		public static final String TITLE = TABLE_NAME + "_title";
		public static final String ORDER = TABLE_NAME + "_order";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				LESSON_ID + " integer, " + 
				TITLE + " text, " +
				ORDER + " integer" + 
				");";
	}

	/**
	 * Questions link to a topic through TOPIC_ID; DIFFICULTY is stored as text, while CORRECT_RATE
	 * is an integer.
	 */
	public static class Questions
	{
		public static final String TABLE_NAME = "questions";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String TOPIC_ID = TABLE_NAME + "_topic_id";
		public static final String NUMBER_OF_USERS = TABLE_NAME + "_number_of_users";
		public static final String NUMBER_OF_CORRECT = TABLE_NAME + "_number_of_correct";
		public static final String DIFFICULTY = TABLE_NAME + "_difficulty";
		public static final String CORRECT_RATE = TABLE_NAME + "_correct_rate";
		public static final String TIME_SPENT = TABLE_NAME + "_time_spent";
		public static final String ORDER = TABLE_NAME + "_order";
		/**
		 * TIME_SPENT is declared datetime default 0, so a question with no recorded time reads as
		 * 0 rather than null.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				TOPIC_ID + " integer, " +
				NUMBER_OF_USERS + " integer default 0, " + 
				NUMBER_OF_CORRECT + " integer default 0, " + 
				DIFFICULTY + " text, " + 
				CORRECT_RATE + " integer default 0, " + 
				TIME_SPENT + " datetime default 0, " +
				ORDER + " integer" +
				");";
	}

	/**
	 * Choices link to a question through QUESTION_ID; PERCENT_SELECTED is a real column, whereas
	 * NUMBER_OF_SELECTED is an integer count.
	 */
	public static class Choices
	{
		public static final String TABLE_NAME = "choices";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String QUESTION_ID = TABLE_NAME + "_question_id";
		public static final String IS_CORRECT = TABLE_NAME + "_is_correct";
		public static final String NUMBER_OF_SELECTED = TABLE_NAME + "_number_of_selected";
		public static final String PERCENT_SELECTED = TABLE_NAME + "_percent_selected";
		public static final String ORDER = TABLE_NAME + "_order";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				QUESTION_ID + " integer, " +
				IS_CORRECT + " boolean default 0, " +
				NUMBER_OF_SELECTED + " integer default 0, " + 
				PERCENT_SELECTED + " real default 0, " + 
				ORDER + " integer" +
				");";
	}

	/**
	 * A topic session row holds a completion date, a correct percentage and a time, all defaulting
	 * to 0, and links to its topic through TOPIC_ID.
	 */
	public static class TopicSessions
	{
		public static final String TABLE_NAME = "topic_sessions";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String TOPIC_ID = TABLE_NAME + "_topic_id";
		public static final String COMPLETED_DATE = TABLE_NAME + "_completed_date";
		public static final String CORRECT_PERCENT = TABLE_NAME + "_correct_percent";
		public static final String TIME = TABLE_NAME + "_time";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				TOPIC_ID + " integer, " +
				COMPLETED_DATE + " datetime default 0, " + 
				CORRECT_PERCENT + " integer default 0, " + 
				TIME + " datetime default 0" +
				");";
	}

	/**
	 * Users hold only display data: a server id, a username, an icon URL and a name.
	 */
	public static class Users
	{
		public static final String TABLE_NAME = "users";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		/**
		 * Unlike every other column, the suffix is uppercase, so the stored name is
		 * "users_USERNAME".
		 */
		public static final String USERNAME = TABLE_NAME + "_USERNAME";
		public static final String URL_ICON = TABLE_NAME + "_url_icon";
		public static final String NAME = TABLE_NAME + "_name";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				USERNAME + " text, " + 
				URL_ICON + " text, " + 
				NAME + " text" + 
				");";
	}

	/**
	 * Stores hold a title and a flag URL keyed by their own server id.
	 */
	public static class Stores
	{
		public static final String TABLE_NAME = "stores";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String TITLE = TABLE_NAME + "_title";
		public static final String FLAG_URL = TABLE_NAME + "_flag_url";
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				TITLE + " text, " + 
				FLAG_URL + " text" + 
				");";
	}

	/**
	 * Sections have no "_id" or T_ID: SERVER_ID is the primary key instead, so each section must
	 * have a distinct server id, and inserting a second row with the same value violates that
	 * constraint.
	 */
	public static class Sections
	{
		public static final String TABLE_NAME = "sections";
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		/**
		 * PARENT_ID only identifies the owning row together with PARENT_TYPE, because sections can
		 * belong to several different tables.
		 */
		public static final String PARENT_ID = TABLE_NAME + "_parent_id";
		/**
		 * Holds one of the ParentType codes below; e.g. a row with parent type 2 is attached to a
		 * question and one with 5 to a choice.
		 */
		public static final String PARENT_TYPE = TABLE_NAME + "_parent_type";
		/**
		 * Holds one of the Type codes below, which describe how CONTENT should be read.
		 */
		public static final String TYPE = TABLE_NAME + "_type";
		public static final String CONTENT = TABLE_NAME + "_content";
		public static final String ORDER = TABLE_NAME + "_order";
		public static final String IS_DOWNLOADED = TABLE_NAME + "_is_downloaded";
		

		/**
		 * The codes run from 1 to 5, so 0 is not a valid parent type.
		 */
		public static class ParentType
		{
			public static final int CHAPTER = 1;
			public static final int QUESTION = 2;
			public static final int EXPLANATION = 3;
			public static final int HINT = 4;
			public static final int CHOICE = 5;
		}

		/**
		 * UNKNOWN is 0, the value of a type that was never set.
		 */
		public static class Type
		{
			public static final int UNKNOWN = 0;
			public static final int TEXT = 1;
			public static final int IMAGE = 2;
			public static final int AUDIO = 3;
			public static final int VIDEO = 4;
			public static final int MATH = 5;
		}

		/**
		 * SERVER_ID is declared "text primary key" here rather than as a separate autoincrement
		 * id.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				SERVER_ID + " text primary key, " +
				PARENT_ID + " integer, " +
				PARENT_TYPE + " integer, " +
				TYPE + " integer, " +
				CONTENT + " text, " +
				ORDER + " integer, " +
				IS_DOWNLOADED + " boolean default 0" + 
				");";
	}

	/**
	 * Commits refer to questions, topics and choices by their text server ids rather than by local
	 * integer ids, so a row can be built from server identifiers alone.
	 */
	public static class Commits
	{
		public static final String TABLE_NAME = "commits";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String ACTION = TABLE_NAME + "_action";
		/**
		 * The stored name is "commits_question_server_id", assembled around SERVER_ID_SUFFIX.
		 */
		public static final String QUESTION_SERVER_ID = TABLE_NAME + "_question_" + SERVER_ID_SUFFIX;
		public static final String TOPIC_SERVER_ID = TABLE_NAME + "_topic_" + SERVER_ID_SUFFIX;
		/**
		 * The trailing "s" gives "commits_choices_server_ids"; the column is a single text value,
		 * so several choice ids have to be combined into one string.
		 */
		public static final String CHOICES_SERVER_IDS = TABLE_NAME + "_choices_" + SERVER_ID_SUFFIX + "s";
		/**
		 * The constant TIME maps to the stored name "commits_total_time".
		 */
		public static final String TIME = TABLE_NAME + "_total_time";
		public static final String SESSION = TABLE_NAME + "_session";
		public static final String TIME_EXPLANATION = TABLE_NAME + "_time_explanation";
		public static final String SYNC_STATE = TABLE_NAME + "_" + SYNC_STATE_SUFFIX;

		/**
		 * The strings stored in the ACTION text column; LESSON_VIEWED's value is
		 * "topic_lesson_viewed", which differs from the constant name.
		 */
		public static class Actions
		{
			public static final String LESSON_VIEWED = "topic_lesson_viewed";
			public static final String TOPIC_ATTEMPTED = "topic_attempted";
			public static final String QUESTION_ANSWERED = "question_answered";
			public static final String QUESTION_REVIEWED = "question_reviewed";
		}
		/**
		 * SYNC_STATE defaults to 0 (SyncState.NOT_SYNCED), so each newly written commit starts out
		 * unsynced.
		 */
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				ACTION + " text, " + 
				QUESTION_SERVER_ID + " text, " + 
				TOPIC_SERVER_ID + " text, "  +
				CHOICES_SERVER_IDS + " text, "  +
				TIME + " datetime default 0, " + 
				SESSION + " text, " + 
				TIME_EXPLANATION + " datetime default 0, "  +
				SYNC_STATE + " integer default 0" + 
				");";
		
	}
	
	/**
	 * Attempts store choices twice, as local ids in CHOICES_IDS and as server ids in
	 * CHOICES_SERVER_IDS, each as a single text column.
	 */
	public static class Attempts
	{
		public static final String TABLE_NAME = "attempts";
		public static final String T_ID = TABLE_NAME + "._id";
		public static final String ID = "_id";
		/* server_id */
		public static final String SERVER_ID = TABLE_NAME + "_" + SERVER_ID_SUFFIX;
		public static final String TOPIC_ID = TABLE_NAME + "_topic_id";
		public static final String QUESTION_ID = TABLE_NAME + "_question_id";
		public static final String CHOICES_IDS = TABLE_NAME + "_choices_ids";
		public static final String CHOICES_SERVER_IDS = TABLE_NAME + "_choices_" + SERVER_ID_SUFFIX + "s";
		public static final String SESSION = TABLE_NAME + "_session";
		public static final String IS_CORRECT = TABLE_NAME + "_is_correct";

		/**
		 * QUESTION_SERVER_ID here is not in CREATE_SCRIPT, so it names no column;
		 * CHOICES_SERVER_IDS builds exactly the same string as Attempts.CHOICES_SERVER_IDS, which
		 * is a real column.
		 */
		public static class TempValues
		{
			public static final String QUESTION_SERVER_ID = TABLE_NAME + "_question_" + SERVER_ID_SUFFIX;
			public static final String CHOICES_SERVER_IDS = TABLE_NAME + "_choices_" + SERVER_ID_SUFFIX + "s";
		}
		public static final String CREATE_SCRIPT = "create table " + TABLE_NAME + " ("+
				ID + " integer primary key autoincrement, " + 
				SERVER_ID + " text, " + 
				TOPIC_ID + " integer, " + 
				QUESTION_ID + " integer, " + 
				CHOICES_IDS + " text, "  +
				CHOICES_SERVER_IDS + " text, "  +
				SESSION + " text, "  +
				IS_CORRECT + " boolean default 0" + 
				");";
	}

	/**
	 * The codes written to the Courses and Commits sync state columns; both columns default to 0,
	 * which is NOT_SYNCED.
	 */
	public static class SyncState
	{
		public static final int NOT_SYNCED = 0;
		public static final int IN_PROGRESS = 1;
		public static final int SYNCED = 2;
	}
}
