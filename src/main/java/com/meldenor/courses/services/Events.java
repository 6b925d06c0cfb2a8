/*
 * Declares the event types passed through the services, all built on WorkEvent in chains rooted at
 * UsersEvent, CoursesEvent, GetStoresEvent and PushDataEvent. Each subclass overrides
 * getEventIdPart by taking its parent's string and appending an underscore and its own simple
 * class name, plus its own id where it adds one, so the string spells out the whole chain. For
 * example, new QuestionEvent(3, 7, 9) yields
 * CoursesEvent_CourseEvent_3_TopicsEvent_TopicEvent_7_QuestionsEvent_QuestionEvent_9. Payload
 * fields other than the ids, such as list type, search term, removal IDs and guest flag, are not
 * written into the string.
 */
package com.meldenor.courses.services;

import com.anddev.events.WorkEvent;
import com.meldenor.courses.Consts;

public class Events {

	// Base events

	public static class UsersEvent extends WorkEvent {

		/**
		 * Root of the user chain: it returns only its own simple name without calling super, so
		 * every user event string starts with UsersEvent.
		 */
		@Override
		protected String getEventIdPart() {
			return UsersEvent.class.getSimpleName();
		}
		
	}
	
	public static class UserEvent extends UsersEvent {

		/**
		 * Id of the user the event concerns; it is appended to the string, so events for different
		 * users get different strings.
		 */
		public final long userId;
		
		public UserEvent(long userId) {
			this.userId = userId;
		}
		
		@Override
		protected String getEventIdPart() {
			// Built from the class literal rather than getClass(), so this part stays UserEvent in
			// every subclass; for user 42 the result is UsersEvent_UserEvent_42.
			return super.getEventIdPart() + "_" + UserEvent.class.getSimpleName() + "_" + userId;
		}
		
	}
	
	/**
	 * Event for the app's own user, which carries no real id: it passes -1, so every subclass
	 * string begins UsersEvent_UserEvent_-1_AppUserEvent.
	 */
	public static class AppUserEvent extends UserEvent {
		
		public AppUserEvent() {
			super(-1L);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + AppUserEvent.class.getSimpleName();
		}
		
	}
	
	/**
	 * Root of the course chain, which also holds the topic and question events below; like
	 * UsersEvent it starts the string fresh instead of calling super.
	 */
	public static class CoursesEvent extends WorkEvent {
		@Override
		protected String getEventIdPart() {
			return CoursesEvent.class.getSimpleName();
		}
	}
	
	public static class CourseEvent extends CoursesEvent {
		
		/**
		 * Course id, appended after CourseEvent in the string, giving CoursesEvent_CourseEvent_5
		 * for course 5.
		 */
		public final long courseId;
		
		public CourseEvent(long courseId) {
			this.courseId = courseId;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + CourseEvent.class.getSimpleName() + "_" + courseId;
		}
		
	}
	
	/**
	 * Adds no field; it only appends TopicsEvent to the course string, grouping events about a
	 * course's topics.
	 */
	public static class TopicsEvent extends CourseEvent {

		public TopicsEvent(long courseId) {
			super(courseId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + TopicsEvent.class.getSimpleName();
		}
		
	}
	
	public static class TopicEvent extends TopicsEvent {

		/**
		 * Topic id; a topic event keeps the course id from CourseEvent as well, so both ids
		 * appear, course first.
		 */
		public final long topicId;
		
		public TopicEvent(long courseId, long topicId) {
			super(courseId);
			this.topicId = topicId;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + TopicEvent.class.getSimpleName() + "_" + topicId;
		}
		
	}
	
	/**
	 * Same pattern as TopicsEvent one level down: no new field, only the QuestionsEvent name after
	 * the topic part.
	 */
	public static class QuestionsEvent extends TopicEvent {

		public QuestionsEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + QuestionsEvent.class.getSimpleName();
		}
		
	}
	
	public static class QuestionEvent extends QuestionsEvent {

		/**
		 * Question id; with it the event carries course, topic and question ids, the deepest chain
		 * in the file.
		 */
		public final long questionId;
		
		public QuestionEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId);
			this.questionId = questionId;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + QuestionEvent.class.getSimpleName() + "_" + questionId;
		}
		
	}
	
	// Custom events
	
	public static class GetCoursesEvent extends CoursesEvent {

		/**
		 * List type chosen by the caller; only the class name goes into the string, so requests
		 * with different types both give CoursesEvent_GetCoursesEvent.
		 */
		public final int coursesListType;
		
		public GetCoursesEvent(int coursesListType) {
			this.coursesListType = coursesListType;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + GetCoursesEvent.class.getSimpleName();
		}
		
	}

	public static class SearchCoursesEvent extends GetCoursesEvent {

		public final String searchTerm;
		
		public SearchCoursesEvent(String searchTerm) {
			// Search always uses the SEARCH list type from Consts, so callers pass only the term;
			// the string is CoursesEvent_GetCoursesEvent_SearchCoursesEvent.
			super(Consts.CoursesListType.SEARCH);
			this.searchTerm = searchTerm;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + SearchCoursesEvent.class.getSimpleName();
		}
		
	}

	public static class RemoveCoursesEvent extends CoursesEvent {

		/**
		 * Holds the caller's array itself rather than a copy; LocalCoursesService fills it from
		 * the intent's course ID extra.
		 */
		public final long[] removeIDs;
		
		public RemoveCoursesEvent(long[] removeIDs) {
			this.removeIDs = removeIDs;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + RemoveCoursesEvent.class.getSimpleName();
		}
		
	}
	
	/**
	 * Download of one course; its string ends CourseEvent_<id>_DownloadCourseEvent.
	 */
	public static class DownloadCourseEvent extends CourseEvent {

		public DownloadCourseEvent(long courseId) {
			super(courseId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + DownloadCourseEvent.class.getSimpleName();
		}
		
	}

	public static class DownloadTopicEvent extends TopicEvent {

		public DownloadTopicEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + DownloadTopicEvent.class.getSimpleName();
		}
		
	}

	/**
	 * Topic-level requests like this one reuse TopicEvent's two ids and only add their own name to
	 * the string.
	 */
	public static class GetTopicStatsEvent extends TopicEvent {

		public GetTopicStatsEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + GetTopicStatsEvent.class.getSimpleName();
		}
		
	}
	
	public static class GetCourseUsageEvent extends CourseEvent {

		public GetCourseUsageEvent(long courseId) {
			super(courseId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + GetCourseUsageEvent.class.getSimpleName();
		}
		
	}

	/**
	 * UpdateUserEvent, GetUserEvent, LoginEvent, LogoutEvent and ReissuePasswordEvent extend
	 * AppUserEvent and take no arguments, so each has one fixed string.
	 */
	public static class UpdateUserEvent extends AppUserEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + UpdateUserEvent.class.getSimpleName();
		}
		
	}
	
	public static class GetUserEvent extends AppUserEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + GetUserEvent.class.getSimpleName();
		}
		
	}
	
	public static class LoginEvent extends AppUserEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + LoginEvent.class.getSimpleName();
		}
		
	}
	
	/**
	 * Extends LoginEvent rather than AppUserEvent directly, so its string ends
	 * AppUserEvent_LoginEvent_LoginFacebookEvent and begins with the LoginEvent string.
	 */
	public static class LoginFacebookEvent extends LoginEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + LoginFacebookEvent.class.getSimpleName();
		}
		
	}
	
	public static class LoginGoogleEvent extends LoginEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + LoginGoogleEvent.class.getSimpleName();
		}
		
	}
	
	public static class LogoutEvent extends AppUserEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + LogoutEvent.class.getSimpleName();
		}
		
	}
	
	public static class ReissuePasswordEvent extends AppUserEvent {
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + ReissuePasswordEvent.class.getSimpleName();
		}
		
	}
	
	/**
	 * Registration also sits under LoginEvent, so its string contains LoginEvent before
	 * RegisterEvent.
	 */
	public static class RegisterEvent extends LoginEvent {

		/**
		 * Unlike the other payload fields this one is not final and can be changed after
		 * construction; it is not part of the string.
		 */
		public boolean isGuest;
		
		public RegisterEvent(boolean isGuest) {
			this.isGuest = isGuest;
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + RegisterEvent.class.getSimpleName();
		}
		
	}
	
	public static class StartNewSessionEvent extends TopicEvent {
		
		public StartNewSessionEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + StartNewSessionEvent.class.getSimpleName();
		}
		
	}
	
	public static class OnAllAnsweredEvent extends TopicEvent {
		
		public OnAllAnsweredEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnAllAnsweredEvent.class.getSimpleName();
		}
		
	}
	
	public static class OnQuitFromQuestionsEvent extends TopicEvent {
		
		public OnQuitFromQuestionsEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnQuitFromQuestionsEvent.class.getSimpleName();
		}
		
	}
	
	/**
	 * Per-question events like this one extend QuestionEvent and carry all three ids.
	 */
	public static class OnQuestionAnsweredEvent extends QuestionEvent {
		
		public OnQuestionAnsweredEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId, questionId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnQuestionAnsweredEvent.class.getSimpleName();
		}
		
	}
	
	public static class OnQuestionReviewedEvent extends QuestionEvent {
		
		public OnQuestionReviewedEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId, questionId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnQuestionReviewedEvent.class.getSimpleName();
		}
		
	}
	
	public static class OnExplanationReadEvent extends QuestionEvent {
		
		public OnExplanationReadEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId, questionId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnExplanationReadEvent.class.getSimpleName();
		}
		
	}
	
	public static class UpdateQuestionTimeEvent extends QuestionEvent {
		
		public UpdateQuestionTimeEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId, questionId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + UpdateQuestionTimeEvent.class.getSimpleName();
		}
		
	}
	
	public static class OnLessonReadEvent extends TopicEvent {
		
		public OnLessonReadEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}

		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + OnLessonReadEvent.class.getSimpleName();
		}
		
	}
	
	public static class AddAttemptEvent extends QuestionEvent {

		public AddAttemptEvent(long courseId, long topicId, long questionId) {
			super(courseId, topicId, questionId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + AddAttemptEvent.class.getSimpleName();
		}
		
	}

	public static class ClearAttemptsEvent extends TopicEvent {

		public ClearAttemptsEvent(long courseId, long topicId) {
			super(courseId, topicId);
		}
		
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + ClearAttemptsEvent.class.getSimpleName();
		}
		
	}

	/**
	 * Stands alone under WorkEvent with no ids, so its string is just GetStoresEvent.
	 */
	public static class GetStoresEvent extends WorkEvent {
		@Override
		protected String getEventIdPart() {
			return GetStoresEvent.class.getSimpleName();
		}
	}

	/**
	 * Extends DownloadCourseEvent, so a purchase of course 5 gives
	 * CoursesEvent_CourseEvent_5_DownloadCourseEvent_PurchaseCourseEvent, and instanceof checks
	 * for download events also match purchases.
	 */
	public static class PurchaseCourseEvent extends DownloadCourseEvent {
		public PurchaseCourseEvent(long courseId) {
			super(courseId);
		}
		@Override
		protected String getEventIdPart() {
			return super.getEventIdPart() + "_" + PurchaseCourseEvent.class.getSimpleName();
		}
	}

	/**
	 * Another standalone root with no ids; its string is always PushDataEvent.
	 */
	public static class PushDataEvent extends WorkEvent {
		
		@Override
		protected String getEventIdPart() {
			return PushDataEvent.class.getSimpleName();
		}
		
	}
	
}
