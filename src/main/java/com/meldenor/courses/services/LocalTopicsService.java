package com.meldenor.courses.services;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.anddev.events.WorkEvent;
import com.meldenor.courses.API;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.db.Tables;
import com.meldenor.courses.providers.AbstractProvider;
import com.meldenor.courses.providers.CoursesProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Local service for all requests related work done with topics.
 * @see CoursesProvider
 */
public class LocalTopicsService extends AbstractService
{
	/** Starts new session. Stores the session as the topic's current session. */
	public static final int RT_START_NEW_SESSION 			= 1;
	
	/** Updates time spent on question. */
	public static final int RT_UPDATE_QUESTION_TIME 		= 2;
	
	/** 
	 * To be called when question is answered. Updates time spent on question and adds the attempt to the database.
	 */
	public static final int RT_ON_QUESTION_ANSWERED			= 3;
	
	/** To be called when explanation is read. Caches question-related events for further upload. */
	public static final int RT_ON_EXPLANATION_READ			= 4;
	
	/** To be called when question is reviewed. Adds question review to the commits list. */
	public static final int RT_ON_QUESTION_REVIEWED			= 5;
	
	/** To be called once all questions are answered. Adds topic to commits list and stores the session. */
	public static final int RT_ON_ALL_ANSWERED				= 6;
	
	/** Clears attempts of the topic once all questions were answered and pushes commits. */
	public static final int RT_CLEAR_ATTEMPTS				= 7;
	
	/** To be called once lesson is read. */
	public static final int RT_ON_LESSON_READ				= 8;
	
	/**
	 * Extra keys are prefixed with the class name so they do not clash with other extras on the
	 * same Intent.
	 */
	public static final String EXTRA_COURSE_ID 				= LocalTopicsService.class.getName() + ".EXTRA_COURSE_ID";
	public static final String EXTRA_TOPIC_ID 				= LocalTopicsService.class.getName() + ".EXTRA_TOPIC_ID";
	public static final String EXTRA_QUESTION_ID 			= LocalTopicsService.class.getName() + ".EXTRA_QUESTION_ID";
	public static final String EXTRA_QUESTION_SERVER_ID 	= LocalTopicsService.class.getName() + ".EXTRA_QUESTION_SERVER_ID";
	public static final String EXTRA_SESSION 				= LocalTopicsService.class.getName() + ".EXTRA_SESSION";
	public static final String EXTRA_CHOICES_IDS 			= LocalTopicsService.class.getName() + ".EXTRA_CHOICES_IDS";
	public static final String EXTRA_CHOICES_SERVER_IDS		= LocalTopicsService.class.getName() + ".EXTRA_CHOICES_SERVER_IDS";
	public static final String EXTRA_IS_CORRECT				= LocalTopicsService.class.getName() + ".EXTRA_IS_CORRECT";
	public static final String EXTRA_TIME					= LocalTopicsService.class.getName() + ".EXTRA_TIME";
	public static final String EXTRA_CORRECT_PERCENT		= LocalTopicsService.class.getName() + ".EXTRA_CORRECT_PERCENT";
	
	@Override
	protected void doWork(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime) throws Exception
	{
		// Unknown request types do nothing here, return a null event from getWorkEvent and fall
		// back to the superclass for the title.
		switch (requestType) {
		case RT_START_NEW_SESSION:
			rtStartNewSession(intent);
			break;
		case RT_UPDATE_QUESTION_TIME:
			rtUpdateQuestionTime(intent);
			break;
		case RT_ON_QUESTION_ANSWERED:
			rtOnQuestionAnswered(intent);
			break;
		case RT_ON_EXPLANATION_READ:
			rtOnExplanationRead(intent);
			break;
		case RT_ON_QUESTION_REVIEWED:
			rtOnQuestionReviewed(intent);
			break;
		case RT_ON_ALL_ANSWERED:
			rtOnAllAnswered(intent);
			break;
		case RT_CLEAR_ATTEMPTS:
			rtClearAttempts(intent);
			break;
		case RT_ON_LESSON_READ:
			rtOnLessonRead(intent);
			break;
		}
	}

	@Override
	protected WorkEvent getWorkEvent(Intent intent, int requestType)
	{
		// Stays null for request types not listed below. Missing ID extras are passed on as 0.
		Events.TopicEvent event = null;
		switch (requestType) {
		case RT_START_NEW_SESSION:
			event = new Events.StartNewSessionEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L));
			break;
		case RT_UPDATE_QUESTION_TIME:
			event = new Events.UpdateQuestionTimeEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L), intent.getLongExtra(EXTRA_QUESTION_ID, 0L));
			break;
		case RT_ON_QUESTION_ANSWERED:
			event = new Events.OnQuestionAnsweredEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L), intent.getLongExtra(EXTRA_QUESTION_ID, 0L));
			break;
		case RT_ON_EXPLANATION_READ:
			event = new Events.OnExplanationReadEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L), intent.getLongExtra(EXTRA_QUESTION_ID, 0L));
			break;
		case RT_ON_QUESTION_REVIEWED:
			event = new Events.OnQuestionReviewedEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L), intent.getLongExtra(EXTRA_QUESTION_ID, 0L));
			break;
		case RT_ON_ALL_ANSWERED:
			event = new Events.OnAllAnsweredEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L));
			break;
		case RT_CLEAR_ATTEMPTS:
			event = new Events.ClearAttemptsEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L));
			break;
		case RT_ON_LESSON_READ:
			event = new Events.OnLessonReadEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0L), intent.getLongExtra(EXTRA_TOPIC_ID, 0L));
			break;
		}
		return event;
	}

	@Override
	protected String getTitleForRT(Intent intent, int requestType)
	{
		String title;
		switch (requestType) {
		case RT_START_NEW_SESSION:
			title = "Starting new session. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Session: " + intent.getStringExtra(EXTRA_SESSION);
			break;
		case RT_UPDATE_QUESTION_TIME:
			title = "Updating time spent on question. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Question ID: " + intent.getLongExtra(EXTRA_QUESTION_ID, 0L) + ", Time: " + intent.getLongExtra(EXTRA_TIME, 0L) + ", Is correct: " + intent.getBooleanExtra(EXTRA_IS_CORRECT, false);
			break;
		case RT_ON_QUESTION_ANSWERED:
			title = "Question answered. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Question ID: " + intent.getLongExtra(EXTRA_QUESTION_ID, 0L) + ", Time: " + intent.getLongExtra(EXTRA_TIME, 0L) + ", Is correct: " + intent.getBooleanExtra(EXTRA_IS_CORRECT, false);
			break;
		case RT_ON_EXPLANATION_READ:
			title = "Explanation read. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Question ID: " + intent.getLongExtra(EXTRA_QUESTION_ID, 0L) + ", Time: " + intent.getLongExtra(EXTRA_TIME, 0L);
			break;
		case RT_ON_QUESTION_REVIEWED:
			title = "Question reviewed. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Question ID: " + intent.getLongExtra(EXTRA_QUESTION_ID, 0L) + ", Time: " + intent.getLongExtra(EXTRA_TIME, 0L);
			break;
		case RT_ON_ALL_ANSWERED:
			title = "All questions answered. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Session: " + intent.getStringExtra(EXTRA_SESSION);
			break;
		case RT_CLEAR_ATTEMPTS:
			title = "Clearing attempts. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Session: " + intent.getStringExtra(EXTRA_SESSION);
			break;
		case RT_ON_LESSON_READ:
			title = "Lesson read. Topic ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0L) + ", Time: " + intent.getLongExtra(EXTRA_TIME, 0L);
			break;
		default:
			title = super.getTitleForRT(intent, requestType);
		}
		return title;
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_START_NEW_SESSION} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtStartNewSession(Intent intent) throws Exception
	{
		 // Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		String session = intent.getStringExtra(EXTRA_SESSION);
		
		// Initializing content values which will be used to update the database with new session data
		ContentValues values = new ContentValues();
		values.put("_id", topicID);
		// This overwrites any previous current session of the topic. A missing session extra is
		// stored as null.
		values.put("topics_current_session", session);
		
		// Updating the database with new session data
		getContentResolver().update(CoursesProvider.uriUpdateCourseTopic(getApplicationContext(), courseID, topicID), values, null, null);
		
		// Notifying that the topic was (possibly) updated
		getContentResolver().notifyChange(CoursesProvider.uriCourseTopic(getApplicationContext(), courseID, topicID), null);
	}

	/**
	 * Method corresponds 1:1 to {@link #RT_UPDATE_QUESTION_TIME} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtUpdateQuestionTime(Intent intent) throws Exception
	{
		updateQuestionTime(intent, false);
	}

	/**
	 * Method corresponds 1:1 to {@link #RT_ON_QUESTION_ANSWERED} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtOnQuestionAnswered(Intent intent) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		long questionID = intent.getLongExtra(EXTRA_QUESTION_ID, 0L);
		String session = intent.getStringExtra(EXTRA_SESSION);
		long[] choicesIDs = intent.getLongArrayExtra(EXTRA_CHOICES_IDS);
		String[] choicesServerIDs = intent.getStringArrayExtra(EXTRA_CHOICES_SERVER_IDS);
		boolean isCorrect = intent.getBooleanExtra(EXTRA_IS_CORRECT, false);
		
		// The time is added to the question before the attempt is stored. The explanation step
		// later reads this total into its commit.
		updateQuestionTime(intent, false);
		
		// Collecting IDs into string
		StringBuilder choicesSb = new StringBuilder();
		StringBuilder choicesServerSb = new StringBuilder();
		// Both choice arrays must be present, and the server ID array must be at least as long as
		// the ID array, because it is indexed by the same i. For IDs {4, 7} the stored string is
		// "4,7". Empty arrays store empty strings.
		for (int i = 0; i < choicesIDs.length; i++)
		{
			if (i > 0)
			{
				choicesSb.append(",");
				choicesServerSb.append(",");
			}
			choicesSb.append(choicesIDs[i]);
			choicesServerSb.append(choicesServerIDs[i]);
		}
		
		// Creating GUID
		String guid = "aNdr01d" + UUID.randomUUID().toString();
		
		// Generating attempt values and inserting attempt into database
		ContentValues values = new ContentValues();
		// Each attempt gets a new key made of a fixed prefix followed by a random UUID, so
		// repeated answers to the same question never share an ID.
		values.put("attempts_server_id", guid);
		values.put("attempts_topic_id", topicID);
		values.put("attempts_question_id", questionID);
		values.put("attempts_session", session);
		values.put("attempts_choices_ids", choicesSb.toString());
		values.put("attempts_choices_server_ids", choicesServerSb.toString());
		values.put("attempts_is_correct", isCorrect);
		getContentResolver().bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsAttempts(getApplicationContext(), courseID, topicID), new ContentValues[] { values });
		
		// Notifying interested parties about new attempt was added
		getContentResolver().notifyChange(CoursesProvider.uriCourseTopicQuestionsAttempts(getApplicationContext(), courseID, topicID), null);
		// Both the topic's attempts URI and this question's attempts URI are notified, so
		// observers of either one see the new attempt.
		getContentResolver().notifyChange(CoursesProvider.uriCourseTopicQuestionAttempts(getApplicationContext(), courseID, topicID, questionID), null);
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_ON_EXPLANATION_READ} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtOnExplanationRead(Intent intent) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		long questionID = intent.getLongExtra(EXTRA_QUESTION_ID, 0L);
		String session = intent.getStringExtra(EXTRA_SESSION);
		long time = intent.getLongExtra(EXTRA_TIME, 0L);
		
		// Variables we need to retrieve
		long totalTime = 0L;
		String serverID = null;
		String choicesServerIDs = null;
		
		// Retrieving server ID of the question and total time spent on question
		Cursor c = null;
		try
		{
			c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestion(getApplicationContext(), courseID, topicID, questionID), new String[] { "questions_server_id", "questions_time_spent" }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				serverID = c.getString(0);
				totalTime = c.getLong(1);
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		
		// Retrieving current answer on the question
		try
		{
			c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestionAttempts(getApplicationContext(), courseID, topicID, questionID), new String[] { "attempts_choices_server_ids" }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				choicesServerIDs = c.getString(0);
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		
		// If questions was missing data that we need then we have no choice but aborting caching action
		if (!TextUtils.isEmpty(serverID) && !TextUtils.isEmpty(choicesServerIDs))
		{
			// Generating commit values and adding them to database
			ContentValues values = new ContentValues();
			String commandServerID = "aNdr01d" + UUID.randomUUID().toString();
			values.put("commits_server_id", commandServerID);
			values.put("commits_action", "question_answered");
			values.put("commits_question_server_id", serverID);
			values.put("commits_choices_server_ids", choicesServerIDs);
			values.put("commits_session", session);
			values.put("commits_total_time", totalTime);
			values.put("commits_time_explanation", time);
			values.put("commits_sync_state", Tables.SyncState.NOT_SYNCED);
			
			// The total spent on the question was read above, before this call resets
			// questions_time_spent to 0, so the commit keeps the full total (for example 15000)
			// while the stored value starts again from 0. Moving the read below this call would
			// make every commit carry 0.
			updateQuestionTime(intent, true);
			
			SQLiteDatabase db = DBHelper.getDefault(getApplicationContext()).getWritableDatabase();
			db.insert("commits", null, values);
		}
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_ON_QUESTION_REVIEWED} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtOnQuestionReviewed(Intent intent) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		long questionID = intent.getLongExtra(EXTRA_QUESTION_ID, 0L);
		long time = intent.getLongExtra(EXTRA_TIME, 0L);
		
		// Variables we need to retrieve
		String serverID = null;
		
		// Retrieving server ID of the question
		Cursor c = null;
		try
		{
			c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestion(getApplicationContext(), courseID, topicID, questionID), new String[] { "questions_server_id" }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				serverID = c.getString(0);
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		
		// If questions was missing data that we need then we have no choice but aborting caching action
		if (!TextUtils.isEmpty(serverID))
		{
			// Generating commit values and adding them to database
			ContentValues values = new ContentValues();
			String commandServerID = "aNdr01d" + UUID.randomUUID().toString();
			values.put("commits_server_id", commandServerID);
			values.put("commits_action", "question_reviewed");
			values.put("commits_question_server_id", serverID);
			// For a review, the time from the intent is recorded as the total directly. The
			// question's stored time is neither read nor reset.
			values.put("commits_total_time", time);
			values.put("commits_sync_state", Tables.SyncState.NOT_SYNCED);
			
			SQLiteDatabase db = DBHelper.getDefault(getApplicationContext()).getWritableDatabase();
			db.insert("commits", null, values);
		}
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_ON_ALL_ANSWERED} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtOnAllAnswered(Intent intent) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		String session = intent.getStringExtra(EXTRA_SESSION);
		int correctPercent = intent.getIntExtra(EXTRA_CORRECT_PERCENT, 0);
		
		boolean sessionExists = false;
		
		Cursor c = null;
		try
		{
			// Checking if session exists in the database
			c = getContentResolver().query(CoursesProvider.uriCourseTopicSessions(getApplicationContext(), courseID, topicID), new String[] { "topic_sessions._id" }, "topic_sessions_server_id=?", new String[] { session }, null);
			if ((c != null) && (c.moveToFirst()))
			{
				// If we reach this point then session exist
				sessionExists = true;
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		
		// If we already have this session in the database that means we already processed it
		if (sessionExists)
		{
			return;
		}
			
		// Creating GUID
		String guid = "aNdr01d" + UUID.randomUUID().toString();
		
		// Get the server ID which can be traced later
		String topicServer = AbstractProvider.getServerID(getApplicationContext(), "topics", topicID);
		
		// Generating commit values
		ContentValues commitValue = new ContentValues();
		commitValue.put("commits_server_id", guid);
		commitValue.put("commits_action", "topic_attempted");
		commitValue.put("commits_topic_server_id", topicServer);
		commitValue.put("commits_session", session);
		commitValue.put("commits_sync_state", Tables.SyncState.NOT_SYNCED);
		
		// Insert the commit into the database
		SQLiteDatabase db = DBHelper.getDefault(getApplicationContext()).getWritableDatabase();
		// The commit is inserted before the session row. The session row is what marks the session
		// as processed, so it goes in last.
		db.insert("commits", null, commitValue);
		
		// Generating session values and inserting session into database
		ContentValues sessionValues = new ContentValues();
		sessionValues.put("topic_sessions_server_id", session);
		sessionValues.put("topic_sessions_topic_id", topicID);
		sessionValues.put("topic_sessions_completed_date", System.currentTimeMillis());
		sessionValues.put("topic_sessions_correct_percent", correctPercent);
		sessionValues.put("topic_sessions_time", 0);
		getContentResolver().bulkInsert(CoursesProvider.uriBulkCourseTopicsSessions(getApplicationContext(), courseID), new ContentValues[] { sessionValues });
		
		// Notifying interested parties
		getContentResolver().notifyChange(CoursesProvider.uriCourse(getApplicationContext(), courseID), null);
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_CLEAR_ATTEMPTS} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtClearAttempts(Intent intent) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		
		// Selection string & arguments for deleting attempts
		String selectionString = null;
		String[] args = null;
		boolean isAllCorrect = true;
		int totalQuestions = 0;
		
		Set<Long> questionIDs = new HashSet<Long>();
		
		Cursor c = null;
		try
		{
			// Getting total number of questions in the topic
			c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestions(getApplicationContext(), courseID, topicID), new String[] { "questions._id" }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				// The row count of the topic's questions. It stays 0 when the cursor is null or
				// empty.
				totalQuestions = c.getCount();
			}
			
			// The first cursor is closed here because the variable is reused for the next query.
			// The finally block only sees the last cursor.
			if (c != null && !c.isClosed())
			{
				c.close();
			}
			
			c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestionsAttempts(getApplicationContext(), courseID, topicID), new String[] { "questions._id", "attempts_is_correct" }, null, null, null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					// A set is used because a question can have several attempts, and each
					// question must count once against totalQuestions.
					questionIDs.add(c.getLong(0));
					// A single wrong attempt anywhere in the topic makes isAllCorrect false. It
					// starts as true, so it only becomes false when a row is read.
					isAllCorrect = isAllCorrect && (c.getInt(1) != 0);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		
		// If number of unique IDs matches total number of question then we can delete attempts (meaning that all question were answered)
		if (totalQuestions > 0 && questionIDs.size() == totalQuestions)
		{
			// We have two possible cases for deleting attempts, if answers for all question were correct then we can delete all of them
			// otherwise we need to delete only wrong attempts
			if (!isAllCorrect)
			{
				selectionString = "attempts_is_correct=?";
				args = new String[] { "0" };
			}

			// Removing attempts
			getContentResolver().delete(CoursesProvider.uriDeleteCourseTopicQuestionsAttempts(getApplicationContext(), courseID, topicID), selectionString, args);
			
			// Notifying interested parties about change
			getContentResolver().notifyChange(CoursesProvider.uriCourseTopicQuestionsAttempts(getApplicationContext(), courseID, topicID), null);
		}
		
		// Commits are pushed on every call, including when the attempts are left untouched.
		API.pushCommits(getApplicationContext());
	}
	
	/**
	 * Method corresponds 1:1 to {@link #RT_ON_LESSON_READ} request type.
	 * @param intent Intent which is used by {@link #doWork(Intent, int, long, long)} method
	 */
	protected void rtOnLessonRead(Intent intent) throws Exception
	{
		// The topic ID extra is translated into the topic's server ID for the commit. No course ID
		// is needed here.
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		long total = intent.getLongExtra(EXTRA_TIME, 0L);
		
		// Creating GUID
		String guid = "aNdr01d" + UUID.randomUUID().toString();
		
		// Get the server ID which can be traced later
		String topicServer = AbstractProvider.getServerID(getApplicationContext(), "topics", topicID);
		
		ContentValues values = new ContentValues();
		values.put("commits_server_id", guid);
		values.put("commits_action", "topic_lesson_viewed");
		values.put("commits_topic_server_id", topicServer);
		values.put("commits_total_time", total);
		values.put("commits_sync_state", Tables.SyncState.NOT_SYNCED);
		
		SQLiteDatabase db = DBHelper.getDefault(getApplicationContext()).getWritableDatabase();
		db.insert("commits", null, values);
	}
	
	/**
	 * Updates question time
	 * @param intent Intent which should have all necessary info for updating (or clearing) time spent on question
	 * @param clear Whether method should reset the time
	 * @throws Exception possible exceptions when processing information
	 */
	protected void updateQuestionTime(Intent intent, boolean clear) throws Exception
	{
		// Extract extras from intent
		long courseID = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		long topicID = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		long questionID = intent.getLongExtra(EXTRA_QUESTION_ID, 0L);
		long time = intent.getLongExtra(EXTRA_TIME, 0L);
		
		long total = 0;
		
		if (!clear)
		{
			// Getting total time spent on question
			Cursor c = null;
			try
			{
				c = getContentResolver().query(CoursesProvider.uriCourseTopicQuestion(getApplicationContext(), courseID, topicID, questionID), new String[] { "questions_time_spent" }, null, null, null);
				if (c != null && c.moveToFirst())
				{
					total = c.getLong(0);
				}
			}
			finally
			{
				if (c != null && !c.isClosed())
				{
					c.close();
				}
			}
		}
		
		// Updating question time
		ContentValues values = new ContentValues();
		values.put("_id", questionID);
		// This adds to the stored total. For example, a stored 12000 plus an EXTRA_TIME of 3000
		// writes 15000. If the question row is not found, total stays 0 and only the new time is
		// written. When clearing, the query is skipped and 0 is written.
		values.put("questions_time_spent", clear ? 0L : (total + time));
		getContentResolver().update(CoursesProvider.uriUpdateCourseTopicQuestion(getApplicationContext(), courseID, topicID, questionID), values, null, null);
	}
}
