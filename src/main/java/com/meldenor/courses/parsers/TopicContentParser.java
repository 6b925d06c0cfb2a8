/*
 * Turns one topic's JSON into database rows for the topic, its optional lesson with chapters, its
 * questions, their choices and the content sections under each of these. parse() only builds
 * ContentValues and files them in ParsedValues under the KEY_ constants; store() later writes them
 * through the ContentResolver. Child rows carry their parent's server id under a TEMP_ key.
 * store() inserts each parent level first, reads back a map from server id to local _id, and
 * passes it to replaceStringWithLong with the TEMP_ key and the real foreign-key column before
 * inserting the children. The topic row is written last.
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
 * Parse topic contents, including lesson data and questions.
 *
 */
public class TopicContentParser extends Parser {

	/**
	 * Local row id of the course; with topicId it builds every provider URI used in store().
	 */
	private final long courseId;

	/**
	 * Local row id of the topic, written as the foreign key of the lesson and each question.
	 */
	private final long topicId;

	/**
	 * Saved in the topic row as topics_etag.
	 */
	private final String etag;
	
	/**
	 * Keys under which parse() files its rows in ParsedValues and store() reads them back.
	 */
	private static final String KEY_TOPIC = "KEY_TOPIC";
	
	private static final String KEY_LESSON = "KEY_LESSON";
	
	private static final String KEY_CHAPTERS = "KEY_CHAPTERS";
	
	private static final String KEY_CHAPTER_SECTIONS = "KEY_CHAPTER_SECTIONS";
	
	private static final String KEY_QUESTIONS = "KEY_QUESTIONS";
	
	private static final String KEY_QUESTION_SECTIONS = "KEY_QUESTION_SECTIONS";
	
	private static final String KEY_HINT_SECTIONS = "KEY_HINT_SECTIONS";
    private static final String KEY_EXPLANATION_SECTIONS = "KEY_EXPLANATION_SECTIONS";
	
    private static final String KEY_CHOICES = "KEY_CHOICES";
    
    private static final String KEY_CHOICE_SECTIONS = "KEY_CHOICE_SECTIONS";
	
	/**
	 * Temporary columns holding a parent's server id until store() can resolve it to a local _id.
	 */
	private static final String TEMP_LESSON_SERVER_ID = "TEMP_LESSON_SERVER_ID";
	
	private static final String TEMP_QUESTION_SERVER_ID = "TEMP_QUESTION_SERVER_ID";

	private static final String TEMP_SECTION_PARENT_SERVER_ID = "TEMP_SECTION_PARENT_SERVER_ID";
	
	public TopicContentParser(long courseId, long topicId, String etag) {
		this.courseId = courseId;
		this.topicId = topicId;
		this.etag = etag;
	}

	/**
	 * Called with the decoded JSON object; any missing required field makes a getString, getInt or
	 * getJSONArray call throw, which ends the parse.
	 */
	@Override
	protected void parse(Context context, ParsedValues parsedValues, Object data) throws Exception {
		JSONArray sections;
		JSONObject section;
		
		JSONObject topicData = (JSONObject) data;

		ContentValues topic = new ContentValues();
		parseTopic(topicData, topic, etag);
		// The topic row is only inserted at the end of store(), so this flag is written after
		// every child row.
		topic.put("topics_is_content_downloaded", true);
		
		parsedValues.putObject(KEY_TOPIC, topic);

		// A null or absent lesson skips chapters entirely, and store() then skips them too because
		// KEY_LESSON is never set.
		if (!topicData.isNull("lesson")) {
			ContentValues lesson = new ContentValues();
			parseLesson(topicData.getJSONObject("lesson"), lesson, topicId);
			parsedValues.putObject(KEY_LESSON, lesson);
			
			// Read back from the row just built, so chapters get the same server id the lesson row
			// holds.
			String lessonServerID = lesson.getAsString("lessons_server_id");
			sections = topicData.getJSONObject("lesson").getJSONArray("chapters");
			
			List<ContentValues> chapters = new ArrayList<ContentValues>();
			List<ContentValues> chapterSections = new ArrayList<ContentValues>();
			
			// The loop index becomes chapters_order, e.g. the third chapter gets order 2.
			for(int i = 0; i < sections.length() ; i++) {
				JSONObject chapterData = sections.getJSONObject(i);
				
				ContentValues chapter = new ContentValues();
				parseChapter(chapterData, chapter, lessonServerID, i);
				chapters.add(chapter);
				
				String chapterServerID = chapter.getAsString("chapters_server_id");
				// Parent type 1: chapter
				parseSections(chapterData.getJSONArray("sections"), chapterSections, chapterServerID, Tables.Sections.ParentType.CHAPTER);
			}
			
			parsedValues.putList(KEY_CHAPTERS, chapters);
			parsedValues.putList(KEY_CHAPTER_SECTIONS, chapterSections);
			
			chapters.clear();
			chapterSections.clear();
		}
		
		// Questions are not optional: a missing "questions" array throws.
		JSONArray questions = topicData.getJSONArray("questions");
		List<ContentValues> questionsVals = new ArrayList<ContentValues>();
		List<ContentValues> questionSections = new ArrayList<ContentValues>();
		List<ContentValues> questionExpSections = new ArrayList<ContentValues>();
		List<ContentValues> questionHintSections = new ArrayList<ContentValues>();
		List<ContentValues> questionChoices = new ArrayList<ContentValues>();
		List<ContentValues> questionChoicesSections = new ArrayList<ContentValues>();
		
		for(int i = 0; i < questions.length() ; i++) {
			JSONObject questionData = questions.getJSONObject(i);
			
			ContentValues question = new ContentValues();
			parseQuestion(questionData, question, topicId, i);
			questionsVals.add(question);
			
			// Every section and choice of this question is tagged with this server id, to be
			// swapped for the local question _id in store().
			String questionServerID = question.getAsString("questions_server_id");

			// Parent types: 2 question body, 3 explanation, 4 hint, 5 choice body
			sections = questionData.getJSONArray("body");
			parseSections(sections, questionSections, questionServerID, Tables.Sections.ParentType.QUESTION);
			
			sections = questionData.getJSONArray("explanation");
			parseSections(sections, questionExpSections, questionServerID, Tables.Sections.ParentType.EXPLANATION);
			
			sections = questionData.getJSONArray("hint");
			parseSections(sections, questionHintSections, questionServerID, Tables.Sections.ParentType.HINT);
			
			// Each choice gets its own row, ordered by array position, and its body sections are
			// tagged with the choice's server id, not the question's.
			sections = questionData.getJSONArray("choices");
			for(int j = 0; j < sections.length(); j++) {
				section = sections.getJSONObject(j);
				
				ContentValues choice = new ContentValues();
				parseChoice(section, choice, questionServerID, j);
				questionChoices.add(choice);
				
				String choiceServerID = choice.getAsString("choices_server_id");
				parseSections(section.getJSONArray("body"), questionChoicesSections, choiceServerID, Tables.Sections.ParentType.CHOICE);
			}
		}
		
		parsedValues.putList(KEY_QUESTIONS, questionsVals);
		parsedValues.putList(KEY_QUESTION_SECTIONS, questionSections);
		parsedValues.putList(KEY_EXPLANATION_SECTIONS, questionExpSections);
		parsedValues.putList(KEY_HINT_SECTIONS, questionHintSections);
		parsedValues.putList(KEY_CHOICES, questionChoices);
		parsedValues.putList(KEY_CHOICE_SECTIONS, questionChoicesSections);
	}

	/**
	 * The order of inserts matters: a parent level must be in the database before getStringIDsMap
	 * can map its server ids to the local ids its children need.
	 */
	@Override
	public void store(Context context, ParsedValues parsedValues) {

		ContentResolver contentResolver = context.getContentResolver();
		
		// Chapters and their sections are only written when parse() found a lesson.
		if(parsedValues.getObject(KEY_LESSON) != null) {
			contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicLesson(context, courseId, topicId), new ContentValues[] {parsedValues.getObject(KEY_LESSON)});
			ContentValues[] sections = parsedValues.getArray(KEY_CHAPTERS);
			// Queried after the lesson insert above, so the new lesson's _id is in the map.
			Map<String, Long> parentIdMap = getStringIDsMap(context, CoursesProvider.uriInternalCourseTopicLesson(context, courseId, topicId),
					null, null, "lessons_server_id", "lessons._id");

			replaceStringWithLong(sections, parentIdMap, TEMP_LESSON_SERVER_ID, "chapters_lesson_id");

			contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicLessonChapters(context, courseId, topicId), sections);
			
			sections = parsedValues.getArray(KEY_CHAPTER_SECTIONS);
			
			// Chapter sections resolve against chapter ids, so the chapters must be inserted
			// first.
			parentIdMap = getStringIDsMap(context, CoursesProvider.uriCourseTopicLessonChapters(context, courseId, topicId),
					null, null, "chapters_server_id", "chapters._id");

			replaceStringWithLong(sections, parentIdMap, TEMP_SECTION_PARENT_SERVER_ID, "sections_parent_id");

			contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicLessonChaptersSections(context, courseId, topicId), sections);
		}
		
		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestions(context, courseId, topicId), parsedValues.getArray(KEY_QUESTIONS));
		
		// One map from question server id to local _id serves the body, explanation and hint
		// sections and the choices.
		Map<String, Long> questionsIDsMap = getStringIDsMap(context, CoursesProvider.uriCourseTopicQuestions(context, courseId, topicId),
				null, null, "questions_server_id", "questions._id");
		
		ContentValues[] sections = parsedValues.getArray(KEY_QUESTION_SECTIONS);
		replaceStringWithLong(sections,
				questionsIDsMap,
				TEMP_SECTION_PARENT_SERVER_ID,
				"sections_parent_id");
		
		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsSections(context, courseId, topicId), sections);
		
		sections = parsedValues.getArray(KEY_EXPLANATION_SECTIONS);
		replaceStringWithLong(sections,
				questionsIDsMap,
				TEMP_SECTION_PARENT_SERVER_ID,
				"sections_parent_id");

		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsExplanations(context, courseId, topicId), sections);

		sections = parsedValues.getArray(KEY_HINT_SECTIONS);
		replaceStringWithLong(sections,
				questionsIDsMap,
				TEMP_SECTION_PARENT_SERVER_ID,
				"sections_parent_id");

		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsHints(context, courseId, topicId), sections);
		
		// Choices point at questions through choices_question_id, not sections_parent_id.
		ContentValues[] choices = parsedValues.getArray(KEY_CHOICES);
		replaceStringWithLong(choices, questionsIDsMap, TEMP_QUESTION_SERVER_ID,
				"choices_question_id");
		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsChoices(context, courseId, topicId), choices);
		
		sections = parsedValues.getArray(KEY_CHOICE_SECTIONS);
		// Built only after the choices insert above, since choice sections need the new choice
		// ids.
		Map<String, Long> parentIdMap = getStringIDsMap(context, CoursesProvider.uriInternalCourseTopicQuestionsChoices(context, courseId, topicId), null, null,
				"choices_server_id", "choices._id");

		replaceStringWithLong(sections, parentIdMap, TEMP_SECTION_PARENT_SERVER_ID, "sections_parent_id");

		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopicQuestionsChoicesSections(context, courseId, topicId), sections);

		// Update topic information
		contentResolver.bulkInsert(CoursesProvider.uriBulkCourseTopics(context, courseId), new ContentValues[] {parsedValues.getObject(KEY_TOPIC)});
		// Tells observers of this topic that its content changed.
		contentResolver.notifyChange(CoursesProvider.uriCourseTopic(context, courseId, topicId), null);
	}
	
	/**
	 * Also used on its own by callers with another topic object; etag is stored as given.
	 */
	public static void parseTopic(JSONObject topicData, ContentValues topic, String etag) throws Exception {
		topic.put("topics_server_id", topicData.getString("id"));
		topic.put("topics_title", topicData.getString("name"));
		topic.put("topics_number_of_questions", topicData.getInt("number_of_questions"));
		topic.put("topics_shuffle_answers", topicData.getBoolean("shuffle_answers"));
		topic.put("topics_etag", etag);
	}
	
	/**
	 * Only the server id and the local topic id are kept from the lesson object.
	 */
	public static void parseLesson(JSONObject lessonData, ContentValues lesson, long topicId) throws Exception {
		lesson.put("lessons_server_id", lessonData.getString("id"));
		lesson.put("lessons_topic_id", topicId);
	}
	
	/**
	 * The lesson is stored by server id under the TEMP_ key; store() turns it into
	 * chapters_lesson_id.
	 */
	public static void parseChapter(JSONObject chapterData, ContentValues chapter, String lessonServerID, int order) throws Exception {
		chapter.put("chapters_server_id", chapterData.getString("id"));
		chapter.put(TEMP_LESSON_SERVER_ID, lessonServerID);
		chapter.put("chapters_title", chapterData.getString("title"));
		chapter.put("chapters_order", order);
	}
	
	/**
	 * order is the question's position in the topic's array.
	 */
	public static void parseQuestion(JSONObject questionData, ContentValues question, long topicId, int order) throws Exception {
		question.put("questions_server_id", questionData.getString("id"));
		question.put("questions_topic_id", topicId);
		question.put("questions_order", order);
	}
	
	/**
	 * Links to its question through the TEMP_ key, which store() resolves to choices_question_id.
	 */
	public static void parseChoice(JSONObject choiceData, ContentValues choice, String questionServerID, int order) throws Exception {
		choice.put("choices_server_id", choiceData.getString("id"));
		choice.put(TEMP_QUESTION_SERVER_ID, questionServerID);
		// org.json's isNull is true for a missing key as well as a JSON null, so either case
		// counts as an incorrect choice.
		choice.put("choices_is_correct", choiceData.isNull("correct") ? false : choiceData.getBoolean("correct"));
		choice.put("choices_order", order);
	}
	
	/**
	 * parentServerID receives the server id of any parent: a chapter, question or choice.
	 * parentType tells which one it is. Each section's order is its position in the array.
	 */
	public static void parseSections(JSONArray sections, List<ContentValues> sectionsList, String parentServerID, int parentType) throws Exception {
		for(int i = 0; i < sections.length() ; i++) {
			JSONObject sectionData = sections.getJSONObject(i);
			
			// The mime type is matched by prefix only, e.g. "image/png" gives IMAGE; a type
			// matching none of the prefixes stays UNKNOWN.
			String mimeType = sectionData.getString("mime_type");
			// Section types: 0 unknown, 1 text, 2 image, 5 application
			int type = Tables.Sections.Type.UNKNOWN;
			if(mimeType.startsWith("text"))
				type = Tables.Sections.Type.TEXT;
			else if(mimeType.startsWith("image"))
				type = Tables.Sections.Type.IMAGE;
			else if(mimeType.startsWith("application"))
				type = Tables.Sections.Type.MATH;
			
			ContentValues section = new ContentValues();
			section.put("sections_server_id", sectionData.getString("id"));
			section.put(TEMP_SECTION_PARENT_SERVER_ID, parentServerID);
			section.put("sections_parent_type", parentType);
			section.put("sections_type", type);
			// A non-null media_url wins; otherwise the section needs a "text" field, or getString
			// throws.
			section.put("sections_content", sectionData.isNull("media_url") ? sectionData.getString("text") : sectionData.getString("media_url"));
			
			// Text and application sections are flagged downloaded; image and unknown sections are
			// not.
			if(type == Tables.Sections.Type.TEXT || type == Tables.Sections.Type.MATH) {
				section.put("sections_is_downloaded", true);
			}
			
			// The array index becomes the order, so ordering is per parent and per list, starting
			// at 0.
			section.put("sections_order", i);
			
			sectionsList.add(section);
		}
	}
}
