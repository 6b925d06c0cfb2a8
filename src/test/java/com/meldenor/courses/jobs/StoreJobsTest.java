package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import host.Device;

import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.search.CourseSearchActivity;
import com.meldenor.courses.ui.store.CourseActivity;
import com.meldenor.courses.ui.store.StoreActivity;
import com.meldenor.courses.ui.topics.TopicsActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** C. Store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends Jobs {

	private ListView tab(StoreActivity store, int position) {
		Fragment tab = store.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_VP + ":" + position);
		return (ListView) tab.getView().findViewById(R.id.list_V);
	}

	/** The course's page in the store, opened as the store's list opens it (J14), or with the intent it makes. */
	private View coursePage(String title, Intent intent) throws Exception {
		long id = course(title);
		if (intent == null) {
			intent = new Intent(app, CourseActivity.class).putExtra(CourseActivity.class.getName() + ".EXTRA_COURSE_ID", id)
					.putExtra(CourseActivity.class.getName() + ".EXTRA_COURSES_LIST_TYPE", 1);
		}
		CourseActivity screen = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
		Device.settle();
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_VP + ":" + id).getView();
	}

	/** The course's flags in the provider: purchased, installed, removed. */
	private String flags(String title) {
		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourses(app), new String[] { "courses_is_purchased",
				"courses_is_installed", "courses_is_removed" }, "courses_title=?", new String[] { title }, null);
		c.moveToFirst();
		String flags = c.getInt(0) + "" + c.getInt(1) + c.getInt(2);
		c.close();
		return flags;
	}

	/** J13: each tab lists the server's courses in its order; a course the user got shows "Installed". */
	@Test
	public void browseTopLatestAndPurchased() throws Exception {
		guestWith("Algebra Starter");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Device.runServices(app);
		assertEquals(Arrays.asList("1. Algebra Starter", "2. Shapes and Angles", "3. Colour Basics"), rows(tab(store, 0), R.id.title_TV));
		assertEquals(Arrays.asList("Installed", "FREE", "FREE"), rows(tab(store, 0), R.id.price_TV));

		((ViewPager) store.findViewById(R.id.pager_VP)).setCurrentItem(1);
		Device.runServices(app);
		assertEquals(Arrays.asList("1. Colour Basics", "2. Algebra Starter", "3. Shapes and Angles"), rows(tab(store, 1), R.id.title_TV));

		((ViewPager) store.findViewById(R.id.pager_VP)).setCurrentItem(2);
		Device.runServices(app);
		assertEquals(Arrays.asList("1. Algebra Starter"), rows(tab(store, 2), R.id.title_TV));
	}

	/** J14: tapping a row opens that course's details. */
	@Test
	public void courseDetails() throws Exception {
		signUp(null);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		Device.runServices(app);
		ListView top = tab(store, 0);
		top.performItemClick(top.getChildAt(1), 1, top.getAdapter().getItemId(1));
		View page = coursePage("Algebra Starter", shadowOf(app).getNextStartedActivity());
		assertEquals("Algebra Starter", text(page, R.id.title_TV));
		assertTrue(text(page, R.id.description_TV).length() > 0);
		assertEquals("FREE", text(page, R.id.action_B));
	}

	/** J15: "FREE" gets the course: purchased, installed, a notification, and the button says OPEN. */
	@Test
	public void purchaseACourse() throws Exception {
		guestWith();
		View page = coursePage("Colour Basics", null);
		page.findViewById(R.id.action_B).performClick();
		Device.runServices(app);
		assertEquals("110", flags("Colour Basics"));
		assertEquals("OPEN", text(page, R.id.action_B));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Colour Basics", shadowOf(shown).getContentTitle());
	}

	/** J15: each purchase leaves its own notification, which opens its own course in a running topics screen and in a new one. */
	@Test
	public void purchaseNotificationsOpenTheirCourses() throws Exception {
		guestWith("Shapes and Angles", "Algebra Starter");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		ActivityController<TopicsActivity> running = Robolectric.buildActivity(TopicsActivity.class).setup();
		for (boolean intoRunning : new boolean[] { true, false }) {
			for (Notification notification : shown) {
				PendingIntent open = notification.contentIntent;
				assertTrue(shadowOf(open).isImmutable());
				if (intoRunning) {
					running.newIntent(shadowOf(open).getSavedIntent());
				} else {
					Robolectric.buildActivity(TopicsActivity.class, shadowOf(open).getSavedIntent()).setup();
				}
				assertEquals(course(shadowOf(notification).getContentTitle().toString()), user.getCurrentCourseId());
			}
		}
	}

	/** J16: a purchased course that isn't installed shows INSTALL, which downloads it. */
	@Test
	public void installAPurchasedCourse() throws Exception {
		guestWith("Colour Basics");
		API.removeCourses(app, new long[] { course("Colour Basics") });
		Device.runServices(app);
		View page = coursePage("Colour Basics", null);
		assertEquals("INSTALL", text(page, R.id.action_B));
		page.findViewById(R.id.action_B).performClick();
		Device.runServices(app);
		assertEquals("110", flags("Colour Basics"));
		assertEquals("OPEN", text(page, R.id.action_B));
	}

	/** J17: OPEN makes the course the current one and shows its topics. */
	@Test
	public void openAnInstalledCourse() throws Exception {
		guestWith("Colour Basics");
		coursePage("Colour Basics", null).findViewById(R.id.action_B).performClick();
		assertEquals(course("Colour Basics"), user.getCurrentCourseId());
		assertEquals("TopicsActivity", nextScreen());
	}

	/** J18: Remove in the course's menu uninstalls it. */
	@Test
	public void removeACourse() throws Exception {
		guestWith("Colour Basics");
		View page = coursePage("Colour Basics", null);
		shadowOf(CourseActivity.class.cast(page.getContext())).clickMenuItem(R.id.menu_remove);
		Device.runServices(app);
		assertEquals("101", flags("Colour Basics"));
		assertEquals("INSTALL", text(page, R.id.action_B));
	}

	/** J19: a search lists the courses whose title or description holds the term, each query in place of the last; a found course opens on its page. */
	@Test
	public void searchCourses() throws Exception {
		signUp(null);
		Intent intent = new Intent(app, CourseSearchActivity.class).putExtra(CourseSearchActivity.class.getName() + ".EXTRA_SEARCH_QUERY", "Colour");
		CourseSearchActivity screen = Robolectric.buildActivity(CourseSearchActivity.class, intent).setup().get();
		Device.runServices(app);
		ListView found = (ListView) screen.findViewById(R.id.list_V);
		assertEquals(Arrays.asList("1. Colour Basics"), rows(found, R.id.title_TV));
		found.performItemClick(found.getChildAt(0), 0, found.getAdapter().getItemId(0));
		assertEquals("Colour Basics", text(coursePage("Colour Basics", shadowOf(app).getNextStartedActivity()), R.id.title_TV));
		screen.onQueryTextSubmit("kinds of ANGLE");
		Device.runServices(app);
		assertEquals(Arrays.asList("1. Shapes and Angles"), rows(found, R.id.title_TV));
		screen.onQueryTextSubmit("zzzz");
		Device.runServices(app);
		assertEquals(Collections.emptyList(), rows(found, R.id.title_TV));
	}
}
