/*
 * Plays the quiz of the installed topic through its real screens: answering, moving between
 * questions, the hint, the report card with restart and finish, continuing a session, reviewing a
 * topic done earlier, and the layout and drag of the report card. startQuiz from the base class
 * downloads the topic and opens QuestionsActivity. answer, page and answerAll find views by the
 * text they show, so the choice texts "3", "4", "Square" and "Rhombus" steer each test. Results
 * are read from the screen and from the attempts and topic rows of the courses provider, after
 * Device.runServices or Device.settle has let the app finish.
 */
package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.ui.topics.LessonActivity;
import com.meldenor.courses.ui.topics.TopicActivity;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.views.FloatingCardView;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J30-J36: the quiz of topic Polygons (Q1: one right choice "3"; Q2: two, "Square" and "Rhombus"). */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest extends InstalledCourse {

	/**
	 * Queries the installed topic's question attempts with the given columns; the caller must
	 * close the cursor.
	 */
	private Cursor attempts(String... columns) {
		return app.getContentResolver().query(CoursesProvider.uriCourseTopicQuestionsAttempts(app, courseId, topicId), columns, null, null, null);
	}

	/**
	 * The session id the quiz screen was started with, read from the intent extra named by the
	 * activity's class name plus ".EXTRA_SESSION".
	 */
	private static String session(Activity quiz) {
		return quiz.getIntent().getStringExtra(QuestionsActivity.class.getName() + ".EXTRA_SESSION");
	}

	@Test
	public void aStartedQuizIsContinuedInItsSessionAtTheFirstUnansweredQuestion() throws Exception {
		Activity quiz = startQuiz();
		String session = session(quiz);
		// Only question 1 is answered before leaving, so the session stays open with question 2
		// unanswered.
		answer(quiz, "3");
		leave(quiz);

		TopicActivity.startTopic(home(), courseId, topicId);
		Activity topic = open(TopicActivity.class);
		// The open session labels the summary's button CONTINUE QUIZ, and the quiz it starts must
		// carry the same session id.
		assertEquals("CONTINUE QUIZ", text(topic, R.id.action_B));
		topic.findViewById(R.id.action_B).performClick();
		quiz = open(QuestionsActivity.class);
		assertEquals(session, session(quiz));
		// Pager index 1 is question 2, the first one not yet answered.
		assertEquals(1, ((ViewPager) quiz.findViewById(R.id.pager_VP)).getCurrentItem());
	}

	@Test
	public void answeringShowsTheVerdictAndStoresTheAttempt() throws Exception {
		Activity quiz = startQuiz();
		// Choice "4" is wrong for question 1, so the page must show the wrong verdict and the
		// explanation, and the stored attempt must have is_correct 0.
		answer(quiz, "4");
		View page = page(quiz, "4");
		assertEquals("Wrong answer", text(page, R.id.title_TV));
		assertEquals(View.VISIBLE, page.findViewById(R.id.explanation_V).getVisibility());
		Cursor c = attempts("attempts_is_correct");
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void theExplanationLeadsToTheNextQuestionThenToTheReport() throws Exception {
		Activity quiz = startQuiz();
		answer(quiz, "3");
		View first = page(quiz, "3");
		// After an answer the page's button reads NEXT, and clicking it moves the pager to index
		// 1.
		assertEquals("NEXT", text(first, R.id.next_B));
		first.findViewById(R.id.next_B).performClick();
		assertEquals(1, ((ViewPager) quiz.findViewById(R.id.pager_VP)).getCurrentItem());

		answer(quiz, "Square", "Rhombus");
		// Answering the last question leaves the report card peeking; the page's button now reads
		// REPORT, and after its click and a settle the card is OPEN.
		assertEquals(FloatingCardView.STATE_PEEKING, ((FloatingCardView) quiz.findViewById(R.id.topicComplete_FCV)).getCardState());
		View second = page(quiz, "Square");
		assertEquals("REPORT", text(second, R.id.next_B));
		second.findViewById(R.id.next_B).performClick();
		Device.settle();
		FloatingCardView report = (FloatingCardView) quiz.findViewById(R.id.topicComplete_FCV);
		assertEquals(FloatingCardView.STATE_OPEN, report.getCardState());
		// Both answers were right, so the report counts 2 right and 0 wrong.
		assertEquals("2", text(report, R.id.rightAnswers_TV));
		assertEquals("0", text(report, R.id.wrongAnswers_TV));
	}

	@Test
	public void theHintOpensOnRequestAndLeadsToTheLesson() throws Exception {
		Activity quiz = startQuiz();
		// The hint item must be visible in the options menu as menuItem builds it, and it is then
		// clicked through the activity's shadow.
		assertTrue(menuItem(quiz, R.id.menu_hint).isVisible());
		shadowOf(quiz).clickMenuItem(R.id.menu_hint);
		Device.settle();
		// The hint card is found on the page that shows the hint text, and it must be OPEN after
		// the click.
		View hint = page(quiz, "Count the corners.");
		assertEquals(FloatingCardView.STATE_OPEN, ((FloatingCardView) hint.findViewById(R.id.hint_FCV)).getCardState());
		hint.findViewById(R.id.lesson_B).performClick();
		Intent lesson = shadowOf(app).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		// The default of true means the check also fails when the lesson intent lacks
		// EXTRA_SHOW_ACTION altogether.
		assertEquals(false, lesson.getBooleanExtra(LessonActivity.class.getName() + ".EXTRA_SHOW_ACTION", true));
	}

	/** Each choice's text shows whole; the report's two buttons show whole, side by side. */
	@Test
	public void theChoicesAndTheReportsButtonsShowWhole() throws Exception {
		Activity quiz = startQuiz();
		Rect shown = new Rect();
		for (String choice : new String[] { "3", "4", "5" }) {
			TextView text = (TextView) withText(quiz.getWindow().getDecorView(), choice);
			// The drawn text starts after the total padding and spans the first line's width and
			// the layout's height; the choice's name is the failure message if any of it lies
			// outside the visible rect.
			int left = text.getTotalPaddingLeft(), top = text.getTotalPaddingTop();
			assertTrue(choice, text.getLocalVisibleRect(shown) && shown.contains(left, top, left + (int) text.getLayout().getLineWidth(0), top + text.getLayout().getHeight()));
		}
		answerAll(quiz, "3");
		View restart = quiz.findViewById(R.id.restart_B), finish = quiz.findViewById(R.id.finish_B);
		Rect shownFinish = new Rect();
		// Both buttons must be visible at all; then, with widths of say 100 and 120, finish's
		// right edge must lie 220 pixels from restart's left, which holds only with no gap,
		// overlap or clipping.
		assertTrue(restart.getGlobalVisibleRect(shown) && finish.getGlobalVisibleRect(shownFinish));
		// seen whole and side by side, they span both widths
		assertEquals(restart.getWidth() + finish.getWidth(), shownFinish.right - shown.left);
	}

	@Test
	public void tappingATabMovesToThatQuestion() throws Exception {
		Activity quiz = startQuiz();
		// The indicator's first child holds one tab per question; tab 1 moves the pager to
		// question 2, and the action bar title must then read QUESTION02.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.indicator_PI)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Device.settle();
		assertEquals(1, ((ViewPager) quiz.findViewById(R.id.pager_VP)).getCurrentItem());
		assertEquals("QUESTION02", ((SherlockFragmentActivity) quiz).getSupportActionBar().getTitle().toString());
	}

	@Test
	public void restartingFromTheReportKeepsTheRightAnswersInANewSession() throws Exception {
		Activity quiz = startQuiz();
		// With "4" first, question 1 is wrong and question 2 right.
		answerAll(quiz, "4");
		quiz.findViewById(R.id.restart_B).performClick();
		Device.settle();
		Device.runServices(app);
		// After restart and the services, the report card is hidden again and the pager is back on
		// question 1.
		assertEquals(FloatingCardView.STATE_HIDDEN, ((FloatingCardView) quiz.findViewById(R.id.topicComplete_FCV)).getCardState());
		assertEquals(0, ((ViewPager) quiz.findViewById(R.id.pager_VP)).getCurrentItem());
		// Restart keeps only the right attempt: exactly one row, marked correct.
		Cursor c = attempts("attempts_is_correct");
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst() && c.getInt(0) == 1);
		c.close();
		c = app.getContentResolver().query(CoursesProvider.uriCourseTopic(app, courseId, topicId), new String[] { "topics_current_session" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The topic's current session must differ from the one the quiz screen was started with,
		// so restart began a new session.
		assertNotEquals(session(quiz), c.getString(0));
		c.close();
		// the wrongly answered question can be answered again
		answer(quiz, "3");
		// This time "3" must be accepted for question 1 and marked correct.
		assertEquals("Correct answer", text(page(quiz, "3"), R.id.title_TV));
	}

	@Test
	public void finishingFromTheReportClearsTheAttemptsAndReturnsToTheTopics() throws Exception {
		Activity quiz = startQuiz();
		answerAll(quiz, "3");
		quiz.findViewById(R.id.finish_B).performClick();
		// Finish must start TopicsActivity at once; the attempt rows are checked only after the
		// services run, and none may be left.
		assertEquals(TopicsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Device.runServices(app);
		Cursor c = attempts("attempts_is_correct");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aTopicCompletedEarlierOpensForReviewWithEveryAnswerShown() throws Exception {
		Activity quiz = startQuiz();
		answerAll(quiz, "3");
		leave(quiz);
		// The finished quiz's commits are sent before the database is deleted, so the server holds
		// the usage that the new install fetches.
		Device.runServices(app);
		// the same user on a new install: nothing local, the usage comes from the server
		newInstall();
		install();
		downloadTopic();
		TopicActivity.startTopic(home(), courseId, topicId);
		Activity topic = open(TopicActivity.class);
		// With only the server's usage, the summary must offer RESTART QUIZ and a visible review
		// item.
		assertEquals("RESTART QUIZ", text(topic, R.id.action_B));
		assertTrue(menuItem(topic, R.id.menu_review).isVisible());
		shadowOf(topic).clickMenuItem(R.id.menu_review);
		Activity review = open(QuestionsActivity.class);
		View first = page(review, "3");
		// In review each page opens with its explanation, verdict and NEXT button already shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.explanation_V).getVisibility());
		assertEquals("Correct answer", text(first, R.id.title_TV));
		assertEquals("NEXT", text(first, R.id.next_B));
		// nothing can be answered in a review
		answer(review, "4");
		// The tap on "4" must leave no attempt row behind.
		Cursor c = attempts("attempts_is_correct");
		assertEquals(0, c.getCount());
		c.close();
	}

	/** The report card sits inside the view's own padding, and a drag that is cancelled settles it back open. */
	@Test
	public void theReportCardKeepsInItsPaddingAndSettlesAfterACancelledDrag() throws Exception {
		Activity quiz = startQuiz();
		answerAll(quiz, "3");
		FloatingCardView report = (FloatingCardView) quiz.findViewById(R.id.topicComplete_FCV);
		View card = report.getChildAt(0);
		// With a padding of 10 on each side, the card's left and top must equal that padding plus
		// the card's own padding, so both are applied.
		report.setPadding(10, 10, 10, 10);
		Device.settle();
		assertEquals(report.getPaddingLeft() + report.getCardPaddingLeft(), card.getLeft());
		assertEquals(report.getPaddingTop() + report.getCardPaddingTop(), card.getTop());

		// Touches start 5 pixels inside the card's corner: a press, drags down by 30 and then 60,
		// and a cancel at 60.
		int x = card.getLeft() + 5, y = card.getTop() + 5, open = card.getTop();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_CANCEL, 60 } }) {
			report.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, y + step[1], 0));
		}
		// Right after the cancel the card still sits 60 lower; settling must bring it back to its
		// open top and keep it OPEN.
		assertEquals(open + 60, card.getTop());
		Device.settle();
		assertEquals(open, card.getTop());
		assertEquals(FloatingCardView.STATE_OPEN, report.getCardState());
	}
}
