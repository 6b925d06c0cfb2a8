/*
 * Checks the work the app does off screen once a course is installed: a finished quiz's commits
 * reach the server, a course download brings the course usage into the topic row, a topic download
 * brings the topic stats, and a rejected auth token still lets a download succeed. Each test
 * drives the app through the inherited helpers and runs Device.runServices(app) before it reads
 * the courses and commits providers or asks the test API server through QClient.
 */
package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.database.Cursor;

import com.meldenor.client.QClient;
import com.meldenor.client.QPrefs;
import com.meldenor.courses.API;
import com.meldenor.courses.providers.CommitsProvider;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.utils.User;

import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J38-J40: pushing the usage commits, the usage and stats fetched after downloads, renewing the session token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends InstalledCourse {

	/**
	 * Reads one numeric column of the installed topic's row through the courses provider; the row
	 * must exist, since the cursor is moved to its first row and read with no check.
	 */
	private long topic(String column) {
		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourseTopic(app, courseId, topicId), new String[] { column }, null, null, null);
		c.moveToFirst();
		long value = c.getLong(0);
		c.close();
		return value;
	}

	/** The quiz answered (the first question with this choice) and left, which sends its commits. */
	private void playQuiz(String first) throws Exception {
		Activity quiz = startQuiz();
		answerAll(quiz, first);
		leave(quiz);
		// Running the services after leaving lets the commits made by the leave be sent before the
		// caller looks at the server or the commits table.
		Device.runServices(app);
	}

	@Test
	public void leavingAFinishedQuizPushesItsCommitsToTheServer() throws Exception {
		playQuiz("3");
		// Three commit rows must carry sync state "2" once the quiz is left; only their count is
		// checked, the sort order plays no part.
		Cursor c = app.getContentResolver().query(CommitsProvider.uriCommits(app), new String[] { "commits_action" },
				"commits_sync_state=?", new String[] { "2" }, "commits_action");
		assertEquals(3, c.getCount());
		c.close();
		// Choice "3" makes question 1 right and answerAll answers question 2 right, so the
		// server's own usage must count 2 correct answers.
		JSONObject usage = new JSONObject(QClient.getDefault(app).getCourseUsage("c1", null, true).getResponseData());
		assertEquals(2, usage.getInt("questions_correct_count"));
	}

	@Test
	public void downloadsFetchTheCourseUsageAndTheTopicStatsAfterThem() throws Exception {
		// Choice "4" is wrong, so one of two questions is right: the checks below expect 2
		// answered and 1/2 = 50 percent.
		playQuiz("4");
		API.downloadCourse(app, courseId, true);
		Device.runServices(app);
		assertEquals(2, topic("topics_number_of_questions_answered"));
		assertEquals(50, topic("topics_correct_percent"));
		JSONObject usage = new JSONObject(QClient.getDefault(app).getCourseUsage("c1", null, true).getResponseData());
		// The topic row must store the server's started_ts times 1000.
		long started = usage.getJSONArray("bundles").getJSONObject(0).getJSONArray("topics").getJSONObject(0).getJSONObject("usage").getLong("started_ts");
		assertEquals(started * 1000, topic("topics_started_date"));
		// A topic download then fills the topic stats: one user so far, averaging the same 50
		// percent.
		downloadTopic();
		assertEquals(1, topic("topics_number_of_users"));
		assertEquals(50, topic("topics_avg_correct_percent"));
	}

	@Test
	public void aRejectedTokenIsRenewedWithTheStoredPasswordAndTheRequestRetried() throws Exception {
		// A token of "expired" goes into the prefs, and the default user is refreshed so the
		// download below starts with it.
		QPrefs.getPrefs(app).edit().putString(QPrefs.AppUser.AUTH_TOKEN, "expired").commit();
		User.getDefault(app).refresh(app);
		downloadTopic();
		// The download must still end with the content flag at 1, and the user must hold a token
		// other than "expired".
		assertEquals(1, topic("topics_is_content_downloaded"));
		assertNotEquals("expired", User.getDefault(app).getAuthToken());
	}
}
