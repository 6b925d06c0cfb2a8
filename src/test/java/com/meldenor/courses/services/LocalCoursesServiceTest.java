/*
 * Checks the course-removal job from start to finish: a tracker screen made before each test
 * records the real start and finish of each RemoveCoursesEvent it is handed. Each test queues
 * API.removeCourses and runs the queued services with Device.runServices. It then reads both the
 * provider row and what the screen heard.
 */
package com.meldenor.courses.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.meldenor.courses.API;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.jobs.Jobs;

import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalCoursesServiceTest extends Jobs {

	/** A screen that tracks course removals and notes what its hooks hear of real events. */
	public static class TrackerActivity extends WorkActivity {
		/**
		 * Holds "started", then "succeeded" or "failed", in the order the hooks fire, so one
		 * toString comparison checks both order and outcome.
		 */
		final List<String> heard = new ArrayList<String>();
		WorkEvent finished;

		@Override
		protected EventToTrack[] getEventsToTrack() {
			return new EventToTrack[] { new EventToTrack(new Events.RemoveCoursesEvent(null), true, false, true) };
		}

		@Override
		protected void onWorkStarted(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
			// Only real events are noted, so the expected lists hold just the job's own start and
			// finish.
			if (isRealEvent) heard.add("started");
		}

		@Override
		protected void onWorkFinished(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
			if (isRealEvent) {
				heard.add(workEvent.isSucceeded() ? "succeeded" : "failed");
				// Keeps the finished event so a test can look at its exception after the job ran.
				finished = workEvent;
			}
		}

		public void onEventMainThread(Events.RemoveCoursesEvent event) {
			// Hands the event to WorkActivity; the tests' expected lists depend on this call
			// reaching the hooks above.
			onWorkEvent(event);
		}
	}

	private TrackerActivity screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(TrackerActivity.class).create().resume().get();
	}

	@Test
	public void removeCoursesMarksTheCourseRemovedAndReportsSuccess() throws Exception {
		ContentValues course = new ContentValues();
		// Seeds one installed, purchased course under local id 7 with a bulk insert, so the test
		// needs nothing from the catalogue.
		course.put("_id", 7L);
		course.put("courses_title", "Algebra");
		course.put("courses_is_installed", true);
		course.put("courses_is_purchased", true);
		app.getContentResolver().bulkInsert(CoursesProvider.uriBulkCourses(app), new ContentValues[] { course });

		API.removeCourses(app, new long[] { 7L });
		Device.runServices(app);

		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourses(app),
				new String[] { "courses_is_installed", "courses_is_removed" }, "courses._id=?", new String[] { "7" }, null);
		// The row must still exist: removal clears the installed flag and sets the removed one
		// instead of deleting the course.
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		assertEquals(1, c.getInt(1));
		c.close();
		assertEquals("[started, succeeded]", screen.heard.toString());
	}

	@Test
	public void aRequestThatThrowsReachesTheScreenAsFailed() throws Exception {
		// Without course ids the removal throws.
		API.removeCourses(app, null);
		Device.runServices(app);

		assertEquals("[started, failed]", screen.heard.toString());
		// The null ids array makes the job throw, and the failed event carries that
		// NullPointerException.
		assertTrue(screen.finished.exception instanceof NullPointerException);
	}
}
