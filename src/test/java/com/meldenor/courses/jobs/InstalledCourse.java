package com.meldenor.courses.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.ui.topics.TopicActivity;

import host.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * The state most jobs of sections E-J start from: a guest who got course c1 through the app's own
 * calls against the API stand-in; its first topic is Polygons (2 questions, 2 chapters with an image each).
 */
public abstract class InstalledCourse extends Jobs {
	protected long courseId, topicId;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void installCourse() throws Exception {
		API.register(app, null, null, null, true);
		install();
	}

	/** An empty database, as on a new install (it outlives a test: a static helper holds it). */
	protected void newInstall() {
		DBHelper db = DBHelper.getDefault(app);
		File file = new File(db.getWritableDatabase().getPath());
		db.close();
		SQLiteDatabase.deleteDatabase(file);
	}

	/** The store's course list, then "get" on course c1, which downloads it and its usage. */
	protected void install() throws Exception {
		API.getCourses(app, 0, 1);
		Device.runServices(app);
		courseId = localId(CoursesProvider.uriCourses(app), "courses", "c1");
		API.purchaseCourse(app, courseId);
		Device.runServices(app);
		topicId = localId(CoursesProvider.uriCourseTopics(app, courseId), "topics", "c1b1t1");
	}

	protected void downloadTopic() throws Exception {
		API.downloadTopic(app, courseId, topicId, true);
		Device.runServices(app);
	}

	/** Screens left open would still hear the events (a static bus) of later tests. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	/** Opens the topic's summary and starts its quiz as the user does. */
	protected Activity startQuiz() throws Exception {
		downloadTopic();
		TopicActivity.startTopic(home(), courseId, topicId);
		open(TopicActivity.class).findViewById(R.id.action_B).performClick();
		Activity quiz = open(QuestionsActivity.class);
		Device.runServices(app);
		return quiz;
	}

	/** Answers both questions, the first with the given choice, and opens the report. */
	protected void answerAll(Activity quiz, String first) throws Exception {
		answer(quiz, first);
		page(quiz, first).findViewById(R.id.next_B).performClick();
		answer(quiz, "Square", "Rhombus");
		page(quiz, "Square").findViewById(R.id.next_B).performClick();
		Device.settle();
	}

	/** Taps the choices that show these texts, then lets the app store the answer. */
	protected void answer(Activity quiz, String... choices) throws Exception {
		for (String choice : choices) {
			((View) withText(quiz.getWindow().getDecorView(), choice).getParent().getParent()).performClick();
		}
		Device.runServices(app);
	}

	/** The quiz page showing this text. */
	protected static View page(Activity quiz, String text) {
		View view = withText(quiz.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	protected static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** An item of the screen's options menu, as the action bar would show it. */
	protected static MenuItem menuItem(Activity screen, int id) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(id);
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The user presses Back: the screen finishes and the system pauses and destroys it. */
	protected void leave(Activity screen) throws Exception {
		for (ActivityController<?> c : screens) {
			if (c.get() == screen) {
				screen.onBackPressed();
				c.pause().stop().destroy();
				screens.remove(c);
				Device.settle();
				return;
			}
		}
	}

	/** A screen to start others from, as the app's own start methods expect. */
	protected Activity home() throws Exception {
		return open(Activity.class, null);
	}

	/** Opens the screen the app started last, as the system would. */
	protected <T extends Activity> T open(Class<T> type) throws Exception {
		return open(type, shadowOf(app).getNextStartedActivity());
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		Device.settle();
		return screen.get();
	}

	protected long localId(Uri uri, String table, String serverId) {
		Cursor c = app.getContentResolver().query(uri, new String[] { table + "._id" }, table + "_server_id=?", new String[] { serverId }, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}
}
