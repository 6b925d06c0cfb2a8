/*
 * Drives the summary and lesson screens of the installed topic Polygons as a user would: opening
 * the summary, reading the lesson, starting the quiz from it and opening a chapter image full
 * screen. Screens are started with the app's own start methods from a home activity, then built
 * with open() from the intent the app issued last. Device.runServices lets the topic download and
 * the commit work finish before the asserts. openLesson is the shared path to the lesson screen
 * for the last four tests.
 */
package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldenor.courses.R;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.providers.CommitsProvider;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.PhotoActivity;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.ui.topics.LessonActivity;
import com.meldenor.courses.ui.topics.TopicActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J26-J29: a topic's summary, its lesson, the quiz from the lesson and a photo full-screen. */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest extends InstalledCourse {

	private Activity openLesson() throws Exception {
		TopicActivity.startTopic(home(), courseId, topicId);
		View lesson = open(TopicActivity.class).findViewById(R.id.lesson_B);
		Device.runServices(app);
		// The lesson button must be visible once the services have run, since every test that
		// opens the lesson needs the downloaded topic.
		assertEquals(View.VISIBLE, lesson.getVisibility());
		lesson.performClick();
		return open(LessonActivity.class);
	}

	@Test
	public void topicSummaryDownloadsTheTopicThenOffersLessonAndQuiz() throws Exception {
		TopicActivity.startTopic(home(), courseId, topicId);
		Activity topic = open(TopicActivity.class);
		assertEquals("Polygons", text(topic, R.id.title_TV));
		// Before the services run, the quiz button is INVISIBLE rather than GONE; it shows only
		// once the download the summary started has finished.
		assertEquals(View.INVISIBLE, topic.findViewById(R.id.action_B).getVisibility());

		Device.runServices(app);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.action_B).getVisibility());
		// A topic with no answers yet labels the button START QUIZ.
		assertEquals("START QUIZ", text(topic, R.id.action_B));
	}

	@Test
	public void readingTheLessonShowsItsChaptersAndRecordsALessonViewedCommit() throws Exception {
		Activity lesson = openLesson();
		assertEquals("Sides", text(lesson, R.id.title_TV));
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.indicator_PI).getVisibility());

		// Leaving the lesson and then running the services must leave a topic_lesson_viewed commit
		// row for the topic's server id.
		leave(lesson);
		Device.runServices(app);
		Cursor c = app.getContentResolver().query(CommitsProvider.uriCommits(app), new String[] { "commits_topic_server_id", "commits_total_time" },
				"commits_action=?", new String[] { "topic_lesson_viewed" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("c1b1t1", c.getString(0));
		// Only that some reading time was recorded is checked, not how much.
		assertTrue(c.getLong(1) > 0);
		c.close();
	}

	@Test
	public void startingTheQuizFromTheLessonStartsASessionAndClosesTheLesson() throws Exception {
		Activity lesson = openLesson();
		// The lesson's action button must both start QuestionsActivity and finish the lesson; the
		// intent is taken before the services run.
		lesson.findViewById(R.id.action_B).performClick();
		Intent quiz = shadowOf(app).getNextStartedActivity();
		assertEquals(QuestionsActivity.class.getName(), quiz.getComponent().getClassName());
		assertTrue(lesson.isFinishing());

		Device.runServices(app);
		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourseTopic(app, courseId, topicId),
				new String[] { "topics_current_session" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The session id passed to the quiz in EXTRA_SESSION must be the one stored as the topic's
		// current session.
		assertEquals(quiz.getStringExtra(QuestionsActivity.class.getName() + ".EXTRA_SESSION"), c.getString(0));
		c.close();
	}

	@Test
	public void tappingALessonImageShowsItFullScreen() throws Exception {
		Activity lesson = openLesson();
		ViewGroup sections = (ViewGroup) lesson.findViewById(R.id.chapter_QSV);
		// Clicking child 1 of the chapter view must start PhotoActivity, which open() then builds.
		sections.getChildAt(1).performClick();
		Activity photo = open(PhotoActivity.class);
		ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) photo.findViewById(R.id.container_V)).getChildAt(0)).getChildAt(0);
		// picture() retries up to 20 times, idling the main looper 250 ms each time, so the image
		// has up to 5 s of clock to arrive.
		assertNotNull(picture(image));
	}

	@Test
	public void aChangedLessonImageIsTheOneThatOpens() throws Exception {
		Activity lesson = openLesson();
		// the topic's content comes anew with another picture in the chapter
		String url = System.getProperty("courses.api.url") + "/images/circle.png";
		// The URL is written straight into every section row with sections_type 2, bypassing the
		// provider.
		ContentValues image = new ContentValues();
		image.put("sections_content", url);
		DBHelper.getDefault(app).getWritableDatabase().update("sections", image, "sections_type=2", null);
		// The change notice goes to the topic URI; Device.settle lets the open lesson react before
		// the image is clicked.
		app.getContentResolver().notifyChange(CoursesProvider.uriCourseTopic(app, courseId, topicId), null);
		Device.settle();
		((ViewGroup) lesson.findViewById(R.id.chapter_QSV)).getChildAt(1).performClick();
		// The photo screen must receive the new URL, which shows the lesson read the changed row
		// and not the URL it had before.
		assertEquals(url, shadowOf(app).getNextStartedActivity().getStringExtra(PhotoActivity.class.getName() + ".EXTRA_PHOTO_URL"));
	}
}
