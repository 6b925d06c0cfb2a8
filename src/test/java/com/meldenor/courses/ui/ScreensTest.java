/*
 * Smoke-tests every screen. It seeds one course with one topic, lesson chapter and question
 * through the two content parsers, then starts each listed activity with Robolectric, lets pending
 * work settle, and checks that a chosen view is found and shown. Problems are collected rather
 * than thrown at the first one, so a single run reports every broken screen, one per line.
 */
package com.meldenor.courses.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;

import com.meldenor.courses.R;
import com.meldenor.courses.parsers.CourseContentParser;
import com.meldenor.courses.parsers.TopicContentParser;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.ui.search.CourseSearchActivity;
import com.meldenor.courses.ui.settings.SettingsActivity;
import com.meldenor.courses.ui.settings.StoresActivity;
import com.meldenor.courses.ui.store.CourseActivity;
import com.meldenor.courses.ui.store.StoreActivity;
import com.meldenor.courses.ui.topics.LessonActivity;
import com.meldenor.courses.ui.topics.TopicActivity;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.ui.users.ProfileActivity;
import com.meldenor.courses.ui.users.ProfileEditActivity;
import com.meldenor.courses.jobs.Jobs;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen starts and shows a view of its own layout (or of the fragment it hosts). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Jobs {

	@Test
	public void everyScreenStartsAndShowsItsViews() throws Exception {
		// One course with one topic, a lesson chapter and a question, so the pages have content.
		Context app = RuntimeEnvironment.getApplication();
		// Stores the course under local id 3; the icon is a local asset URL, so starting the
		// screens needs no network.
		new CourseContentParser(3, "e").parseAndStore(app, new JSONObject("{id:'c1', name:'Maths', desc:'', created_ts:1,"
				+ " icon_url:'file:///android_asset/none.png', bundles:[{id:'m1', name:'Algebra', topics:[{id:'t1',"
				+ " name:'Fractions', number_of_questions:1}]}]}"));
		// The parser assigns the topic's local id, so it is read back here; the lesson and
		// question screens need it as an extra.
		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourseTopics(app, 3),
				new String[] { "topics." + BaseColumns._ID }, null, null, null);
		c.moveToFirst();
		Long topicId = c.getLong(0);
		c.close();
		// Template for one plain-text content section; it fills the lesson section, the question
		// body and the single answer.
		String text = "{id:'%s', mime_type:'text/plain', text:'%s'}";
		// Given the same course id 3 and the topic's local id, so the lesson and question attach
		// to the topic stored above.
		new TopicContentParser(3, topicId, "e").parseAndStore(app, new JSONObject("{id:'t1', name:'Fractions',"
				+ " number_of_questions:1, shuffle_answers:false, lesson:{id:'l1', chapters:[{id:'h1', title:'Halves',"
				+ " sections:[" + String.format(text, "s1", "Two halves make one.") + "]}]}, questions:[{id:'q1', body:["
				+ String.format(text, "s2", "1/2 + 1/2?") + "], explanation:[], hint:[], choices:[{id:'a1', correct:true,"
				+ " body:[" + String.format(text, "s3", "1") + "]}]}]}"));
		// Each row holds the activity class and the id of a view that must be shown, followed by
		// optional pairs of an extra-name suffix and its value.
		Object[][] screens = {
				{ SplashActivity.class, R.id.loginAnim_V },
				{ MainActivity.class, R.id.list_V },
				{ AboutActivity.class, android.R.id.content },
				{ PhotoActivity.class, R.id.container_V, ".EXTRA_PHOTO_URL", "file:///android_asset/none.png" },
				{ TopicsActivity.class, R.id.listEmpty_V },
				{ TopicActivity.class, R.id.topicDifficulty_CV },
				{ LessonActivity.class, R.id.chapter_QSV, ".EXTRA_COURSE_ID", 3L, ".EXTRA_TOPIC_ID", topicId },
				{ QuestionsActivity.class, R.id.question_V, ".EXTRA_COURSE_ID", 3L, ".EXTRA_TOPIC_ID", topicId,
						".EXTRA_SESSION", "1" },
				{ StoreActivity.class, R.id.listEmpty_V },
				{ CourseActivity.class, R.id.courseHeader_V },
				{ CourseSearchActivity.class, R.id.listEmpty_V },
				{ SettingsActivity.class, android.R.id.list },
				{ StoresActivity.class, R.id.listEmpty_V },
				{ ProfileActivity.class, R.id.email_ET },
				{ ProfileEditActivity.class, R.id.facebook_SB },
		};
		List<String> failures = new ArrayList<String>();
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			Intent intent = new Intent(app, type);
			// the extras the screen's own start method would add
			for (int i = 2; i < screen.length; i += 2) {
				// The key is the class name plus the suffix, e.g.
				// com.meldenor.courses.ui.topics.LessonActivity.EXTRA_COURSE_ID.
				String key = type.getName() + screen[i];
				// Only Long and String values occur in the table, so anything else is cast to
				// String; an Integer value would throw ClassCastException here, outside the try.
				if (screen[i + 1] instanceof Long) intent.putExtra(key, (Long) screen[i + 1]);
				else intent.putExtra(key, (String) screen[i + 1]);
			}
			try {
				// setup() takes the activity through create, start and resume, so its layout is
				// attached before the view is looked up.
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				Device.settle();
				View view = activity.findViewById((Integer) screen[1]);
				// isShown is false when the view or any of its ancestors is not visible, so a view
				// that exists but is hidden still counts as a failure.
				if (view == null || !view.isShown()) failures.add(type.getSimpleName() + ": view not shown");
			} catch (RuntimeException e) {
				failures.add(type.getSimpleName() + ": " + e);
			}
		}
		// Comparing with "" makes a failed assertion print every screen's problem, one per line.
		assertEquals("", String.join("\n", failures));
	}
}
