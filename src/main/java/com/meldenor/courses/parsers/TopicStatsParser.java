/*
 * Reads a topic's statistics JSON and stores them as update rows for the topic, its questions and
 * their choices. parse() builds one topic row holding the local topic and course ids and the stats
 * etag, one row per question keyed by server id, and one row per choice tagged with its question's
 * server id. store() writes the topic first, then any questions. It then maps question server ids
 * to local ids so the choices can be linked through choices_question_id before they are inserted.
 * Observers of the topic are notified at the end.
 */
package com.meldenor.courses.parsers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.anddev.parsers.Parser;
import com.meldenor.courses.providers.CoursesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse topic statistics.
 *
 */
public class TopicStatsParser extends Parser {

	private final long courseId;

	private final long topicId;

	/**
	 * Saved as topics_stats_etag, separate from the content etag.
	 */
	private final String etag;
	
	private static final String KEY_TOPIC = "KEY_TOPIC";
	
	private static final String KEY_QUESTIONS = "KEY_QUESTIONS";
	
	private static final String KEY_CHOICES = "KEY_CHOICES";
	
	private static final String TEMP_QUESTION_SERVER_ID = "TEMP_QUESTION_SERVER_ID";
	
	public TopicStatsParser(long courseId, long topicId, String etag) {
		this.courseId = courseId;
		this.topicId = topicId;
		this.etag = etag;
	}

	@Override
	protected void parse(Context context, ParsedValues parsedValues, Object data) throws Exception {
		List<ContentValues> questionsList = new ArrayList<ContentValues>();
		List<ContentValues> choices = new ArrayList<ContentValues>();
		
		JSONObject topicData = (JSONObject) data;

		ContentValues topic = new ContentValues();
		// The local id is put in the row along with the server and course ids, so the bulk insert
		// can target the existing topic row.
		topic.put("_id", topicId);
		
		topic.put("topics_server_id", topicData.getString("id"));
		topic.put("topics_course_id", courseId);
		topic.put("topics_avg_correct_percent", topicData.getInt("average_correct_percent"));
		topic.put("topics_number_of_users", topicData.getInt("number_of_users"));
		topic.put("topics_stats_etag", etag);
		
		parsedValues.putObject(KEY_TOPIC, topic);

		JSONArray questions = topicData.getJSONArray("questions");
		
		for(int i = 0; i < questions.length() ; i++) {
			JSONObject questionData = questions.getJSONObject(i);
			
			String questionServerID = questionData.getString("id");
			
			ContentValues question = new ContentValues();
			// Only statistics columns are set; unlike the content parser, no topic id or order is
			// written.
			question.put("questions_server_id", questionServerID);
			question.put("questions_number_of_users", questionData.getInt("number_of_users_played"));
			question.put("questions_number_of_correct", questionData.getInt("number_of_users_correct"));
			question.put("questions_difficulty", questionData.getString("difficulty"));
			question.put("questions_correct_rate", questionData.getInt("correct_rate"));
			
			questionsList.add(question);
			
			JSONArray choicesData = questionData.getJSONArray("choices");
			for(int j = 0; j < choicesData.length(); j++) {
				JSONObject choiceData = choicesData.getJSONObject(j);
				
				ContentValues choice = new ContentValues();
				choice.put("choices_server_id", choiceData.getString("id"));
				// The choice's link to its question, resolved in store().
				choice.put(TEMP_QUESTION_SERVER_ID, questionServerID);
				choice.put("choices_number_of_selected", choiceData.getInt("number_of_times_selected"));
				choice.put("choices_percent_selected", choiceData.getInt("percent_in_question"));
				
				choices.add(choice);
			}
		}
		
		parsedValues.putList(KEY_QUESTIONS, questionsList);
		parsedValues.putList(KEY_CHOICES, choices);
	}

	/**
	 * Unlike the content parser, the topic row is written first and the questions and choices
	 * lists are skipped when null or empty.
	 */
	@Override
	public void store(Context context, ParsedValues parsedValues) {
		ContentResolver contentResolver = context.getContentResolver();
		
		// Update topic information
		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopics(context, courseId), new ContentValues[] {parsedValues.getObject(KEY_TOPIC)});

		ContentValues[] questions = parsedValues.getArray(KEY_QUESTIONS);
		if(questions != null && questions.length > 0)
			contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestions(context, courseId, topicId), questions);
		
		ContentValues[] choices = parsedValues.getArray(KEY_CHOICES);

		if(choices != null && choices.length > 0) {
			// The questions were inserted just above, so their local ids can be looked up by
			// server id.
			Map<String, Long> questionsIDsMap = getStringIDsMap(context, CoursesProvider.uriCourseTopicQuestions(context, courseId, topicId),
					null, null, "questions_server_id", "questions._id");
			
			replaceStringWithLong(choices,
					questionsIDsMap,
					TEMP_QUESTION_SERVER_ID,
					"choices_question_id");
			contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsChoices(context, courseId, topicId), choices);
		}
		
		contentResolver.notifyChange(CoursesProvider.uriCourseTopic(context, courseId, topicId), null);
	}
}
