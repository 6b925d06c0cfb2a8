/*
 * Follows paths that cross screens, the API, services and the server, using the app and signUp it
 * inherits from Jobs. Each test seeds rows through content providers or values in prefs, then
 * drives a screen or an API call and lets Device settle the UI and run the started services. It
 * then checks what was started or stored: the service a paused question screen starts, a
 * registration from profile-edit, the relogin screen after a failed renewal, and the main screen's
 * stats list.
 */
package com.meldenor.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import host.Device;

import com.meldenor.client.QPrefs;
import com.meldenor.client.QUser;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.jobs.Jobs;
import com.meldenor.courses.parsers.CourseContentParser;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.services.LocalTopicsService;
import com.meldenor.courses.ui.MainActivity;
import com.meldenor.courses.ui.questions.QuestionsActivity;
import com.meldenor.courses.ui.users.ProfileActivity;
import com.meldenor.courses.ui.users.ProfileEditActivity;
import com.meldenor.courses.utils.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The joins between screens, API, services and the server that used to stop a job. */
@RunWith(RobolectricTestRunner.class)
public class JoinsTest extends Jobs {
	@Test
	public void timeOnAQuestionGoesToItsCourseAndTopic() throws Exception {
		ContentValues question = new ContentValues();
		// Seeds one question row for topic 9102, inserted under course 9101's topic URI, so the
		// question screen has something to open on.
		question.put("questions_topic_id", 9102L);
		app.getContentResolver().bulkInsert(CoursesProvider.uriBulkCourseTopicQuestions(app, 9101, 9102), new ContentValues[] { question });
		String extra = QuestionsActivity.class.getName();
		Intent intent = new Intent(app, QuestionsActivity.class).putExtra(extra + ".EXTRA_COURSE_ID", 9101L)
				.putExtra(extra + ".EXTRA_TOPIC_ID", 9102L).putExtra(extra + ".EXTRA_SESSION", "s1");
		ActivityController<QuestionsActivity> screen = Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
		// Settling the screen and then draining every service started while it opened leaves the
		// pause's service as the next one read.
		Device.settle();
		while (shadowOf(app).getNextStartedService() != null);

		screen.pause();
		Intent timing = shadowOf(app).getNextStartedService();
		// The intent carries both ids, so the time spent lands on course 9101 and topic 9102.
		assertEquals(9101L, timing.getLongExtra(LocalTopicsService.EXTRA_COURSE_ID, 0));
		assertEquals(9102L, timing.getLongExtra(LocalTopicsService.EXTRA_TOPIC_ID, 0));
	}

	@Test
	public void registeringFromProfileEditRegistersTheUser() throws Exception {
		// Signing up with null starts a guest account, and the form below turns it into a full
		// one, as the isGuest check confirms.
		signUp(null);
		ProfileEditActivity screen = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
		screen.onRequestRegisterFragment();
		Device.settle();
		View form = screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_REGISTER").getView();
		((EditText) form.findViewById(R.id.email_ET)).setText("joins@example.com");
		((EditText) form.findViewById(R.id.password_ET)).setText("secret");
		((EditText) form.findViewById(R.id.passwordConfirm_ET)).setText("secret");
		form.findViewById(R.id.login_B).performClick();
		Device.runServices(app);

		QUser user = User.getDefault(app);
		assertFalse(user.isGuest());
		assertEquals("joins@example.com", user.getEmail());
		// closing the progress dialog returns to the profile-edit screen
		screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AUTH_PROGRESS").getView().findViewById(R.id.action_B).performClick();
		Device.settle();
		assertTrue(screen.findViewById(R.id.edit_B).isShown());
	}

	@Test
	public void aFailedTokenRenewalOpensTheLoginScreen() throws Exception {
		// a Facebook user whose session and Facebook token have both expired: renewing the session fails
		QPrefs.getPrefs(app).edit().putString(QPrefs.AppUser.AUTH_TOKEN, "stale").putString(QPrefs.AppUser.FACEBOOK_TOKEN, "expired").commit();
		// refresh rereads the edited prefs into the user, so the stale session token and the
		// expired Facebook token take effect before the request.
		User.getDefault(app).refresh(app);
		API.getCourses(app, 0, 1);
		Device.runServices(app);

		// The failed renewal starts the profile screen with the relogin action and names Facebook
		// as the platform to sign in with again.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Client.ACTION_RELOGIN, started.getAction());
		assertEquals(Client.PLATFORM_FACEBOOK, started.getStringExtra(Client.RESULT_EXTRA_PLATFORM));
	}

	@Test
	public void theStatsPageShowsEachPurchasedCourse() throws Exception {
		ContentValues course = new ContentValues();
		// The fixed _id matches the course id 9201 handed to the parser below, so the content
		// attaches to this row.
		course.put("_id", 9201L);
		course.put("courses_server_id", "c9201");
		course.put("courses_title", "Stats course");
		course.put("courses_is_purchased", true);
		app.getContentResolver().bulkInsert(CoursesProvider.uriBulkCourses(app), new ContentValues[] { course });
		// Stores content with one bundle holding one topic of one question, which gives the
		// purchased course something for the stats page to list.
		new CourseContentParser(9201, "etag").parseAndStore(app, new JSONObject("{id:'c9201', name:'Stats course', desc:'',"
				+ " created_ts:1, icon_url:'', bundles:[{id:'m1', name:'M', topics:[{id:'t1', name:'T', number_of_questions:1}]}]}"));

		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		ListView list = (ListView) screen.findViewById(R.id.list_V);
		List<String> titles = new ArrayList<String>();
		// Builds each row the adapter offers and keeps the first child's text for rows that are
		// ViewGroups; other rows are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View card = list.getAdapter().getView(i, null, list);
			if (card instanceof ViewGroup) titles.add(((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString());
		}
		// The collected titles become the failure message, so a miss shows what the page did list.
		assertTrue(titles.toString(), titles.contains("Stats course"));
	}
}
