package com.meldenor.courses.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import host.Device;

import com.meldenor.client.QClient;
import com.meldenor.client.QUser;
import com.meldenor.courses.API;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.utils.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: a fresh API stand-in and app state, a user, the course list and the screens started. */
public abstract class Jobs {
	protected Application app;
	protected User user;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		System.setProperty("courses.api.url", "http://127.0.0.1:" + ApiServer.start(0));
		forgetSingletons();
		user = User.getDefaultUser(app);
	}

	@After
	public void stopServer() throws Exception {
		ApiServer.stop();
		System.clearProperty("courses.api.url");
		forgetSingletons();
	}

	/** The app's singletons (database, client, user) outlive a test's app: each test starts and leaves with none. */
	private static void forgetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] { DBHelper.class, QClient.class, QUser.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Signs up on the server as an account (email null: as a guest) and lets it settle. */
	protected void signUp(String email) throws Exception {
		API.register(app, email, email == null ? null : "secret", email == null ? null : "Ann", email == null);
		Device.runServices(app);
	}

	/** The class name of the next screen the app started, or null. */
	protected String nextScreen() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	/** The local id of the course with this title. */
	protected long course(String title) {
		Cursor c = app.getContentResolver().query(CoursesProvider.uriCourses(app), new String[] { "courses._id" }, "courses_title=?", new String[] { title }, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** A guest who fetched the store's top list and got (purchased and installed) the courses with these titles. */
	protected void guestWith(String... titles) throws Exception {
		signUp(null);
		API.getCourses(app, 0, 1);
		Device.runServices(app);
		for (String title : titles) {
			API.purchaseCourse(app, course(title));
		}
		Device.runServices(app);
	}

	/** The picture Picasso put into the image; it hands its results over in 200 ms batches, so the clock runs meanwhile. */
	protected static Drawable picture(ImageView image) throws Exception {
		for (int i = 0; i < 20 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Device.settle();
		}
		return image.getDrawable();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the views with this id in each row the list shows. */
	protected static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list).findViewById(id);
			if (row != null) texts.add(((TextView) row).getText().toString());
		}
		return texts;
	}
}
