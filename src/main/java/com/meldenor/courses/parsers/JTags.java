/*
 * Holds the JSON key names that the parsers pass to JSONObject getters, grouped by the kind of
 * object they are read from. Each nested class lists the keys for one level of the server's JSON,
 * and several classes share the same string because each key is only looked up on its own object.
 * Changing a value changes which JSON field every parser using that constant reads.
 */
package com.meldenor.courses.parsers;

public class JTags {

    /**
     * Keys of one store entry in the stores array read by StoresParser.
     */
    public static class Stores {
        public static final String SERVER_ID = "code";
        public static final String TITLE = "name";
        public static final String FLAG_URL = "flag_url";
    }

    /**
     * Course keys. Both the course listing and course content read these fields directly on the
     * course object, and the usage response reads them on the object nested under OBJECT.
     */
    public static class Courses {
        public static final String LIST = "courses";
        public static final String SERVER_ID = "id";
        public static final String DATE = "created_ts";
        public static final String TITLE = "name";
        public static final String URL_ICON = "icon_url";
		public static final String DESCRIPTION = "desc";
		public static final String RATE = "rate";
		public static final String NUMBER_OF_RATES = "number_of_users_rated";
		public static final String NUMBER_OF_DOWNLOADS = "number_of_users";

		/**
		 * The nested course object and the answer counts found at the top level of a course usage
		 * response.
		 */
		public static final String OBJECT = "course";
		public static final String NUMBER_OF_QUESTIONS_ANSWERED = "questions_answered_count";
		public static final String NUMBER_OF_QUESTIONS_CORRECT = "questions_correct_count";
		public static final String NUMBER_OF_CORRECT_FIRST_TIME = "questions_correct_first_time_count";
		public static final String NUMBER_OF_CORRECT_LAST_TIME = "questions_correct_last_time_count";
		public static final String NUMBER_OF_QUESTIONS = "number_of_questions";

        /**
         * Present alongside the other course keys, though none of the parsers here read them.
         */
        public static final String PRICE = "price";
        public static final String IS_REMOVED = "is_removed";
    }

    /**
     * User keys. OBJECT_AUTHOR names the author object embedded in each course of a listing.
     */
    public static class Users {
        public static final String SERVER_ID = "id";
        public static final String NAME = "display_name";
        public static final String USERNAME = "username";
        public static final String URL_ICON = "profile_image_url";

        public static final String OBJECT_AUTHOR = "author";
    }

    /**
     * Modules arrive as the "bundles" array inside a course; each has its own id and name.
     */
    public static class Modules {
        public static final String LIST = "bundles";
        public static final String SERVER_ID = "id";
        public static final String TITLE = "name";
    }

    /**
     * Chapter keys, including the sections array inside each chapter.
     */
    public static class Chapters {
        public static final String LIST = "chapters";
        public static final String SERVER_ID = "id";
        public static final String TITLE = "title";
        public static final String SECTIONS = "sections";
    }

    /**
     * Keys of one attempt inside a topic's usage. SESSION is the key the usage parser uses as the
     * session's server id, not SERVER_ID.
     */
    public static class TopicSessions {
        public static final String LIST = "attempts";
        public static final String SERVER_ID = "id";
        public static final String SESSION = "session_key";
        public static final String COMPLETED_DATE = "attempted_ts";
        public static final String CORRECT_PERCENT = "correct_percent";
        public static final String TIME = "time";
    }

    /**
     * Topic keys. Content responses use id, name and number_of_questions directly on the topic;
     * usage responses add the usage object and the counts inside it.
     */
    public static class Topics {
        public static final String LIST = "topics";
        public static final String SERVER_ID = "id";
        public static final String TITLE = "name";

        /**
         * Same string as TopicSessions.TIME, but read on the topic usage object, where it may be
         * null.
         */
        public static final String TOTAL_TIME = "time";
        public static final String USER_AVG_CORRECT_PERCENT = "strength";
        public static final String AVERAGE_CORRECT_PERCENT = "average_correct_percent";
        public static final String SHUFFLE_ANSWERS = "shuffle_answers";
        public static final String NUMBER_OF_USERS = "number_of_users";
        public static final String NUMBER_OF_QUESTIONS = "number_of_questions";
        public static final String NUMBER_OF_QUESTIONS_ANSWERED = "questions_answered_count";
        public static final String NUMBER_OF_QUESTIONS_CORRECT = "questions_correct_count";
        public static final String NUMBER_OF_CORRECT_FIRST_TIME = "questions_correct_first_time_count";
        public static final String NUMBER_OF_CORRECT_LAST_TIME = "questions_correct_last_time_count";
        public static final String STARTED_DATE = "started_ts";
        /**
         * OBJECT is the topic object nested inside USAGE, from which the usage parser reads the
         * question count.
         */
        public static final String OBJECT = "topic";
        public static final String USAGE = "usage";
    }

	/**
	 * Question keys. SECTIONS and EXPLANATION name the parts of a question's body.
	 */
	public static class Questions {
        public static final String LIST = "questions";
        public static final String SERVER_ID = "id";
        public static final String SECTIONS = "body";
		public static final String EXPLANATION = "explanation";
        public static final String HINT = "hint";
		public static final String NUMBER_OF_USERS = "number_of_users_played";
		public static final String NUMBER_OF_CORRECT = "number_of_users_correct";
        public static final String DIFFICULTY = "difficulty";
        public static final String CORRECT_RATE = "correct_rate";
    }

	/**
	 * Keys of one body section: its id, its MIME type and either text or a media URL.
	 */
	public static class Sections {
		public static final String SERVER_ID = "id";
		public static final String TYPE = "mime_type";
		public static final String TEXT = "text";
		public static final String MEDIA_URL = "media_url";
	}
	
	/**
	 * Choice keys. SECTIONS reuses "body", as in Questions, because a choice's body has the same
	 * section form.
	 */
	public static class Choices {
	    public static final String LIST = "choices";
	    public static final String SECTIONS = "body";
        public static final String IS_CORRECT = "correct";
        public static final String SERVER_ID = "id";
		public static final String PERCENT_SELECTED = "percent_in_question";
		public static final String NUMBER_OF_SECLECTED = "number_of_times_selected";
	}

	/**
	 * The nested lesson object and its id.
	 */
	public static class Lessons {
		public static final String OBJECT = "lesson";
		public static final String SERVER_ID = "id";
	}
}
