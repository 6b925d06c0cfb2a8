package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import host.Device;

import com.meldenor.courses.R;
import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.ui.SplashActivity;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A. Start / splash. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends Jobs {

	/** J1: the first start signs the user in as a guest, then shows the topics with the store on top. */
	@Test
	public void firstStartSignsInAGuestAndOpensTopicsAndStore() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.runServices(app);

		assertTrue(user.isLoggedIn() && user.isGuest());
		// the latest start first: the store sits on top of the topics
		assertEquals("StoreActivity", nextScreen());
		assertEquals("TopicsActivity", nextScreen());
		assertTrue(splash.isFinishing());
	}

	/** J1, the splash turned while the guest registers: the restored screen carries on to the store. */
	@Test
	public void aSplashTurnedWhileRegisteringCarriesOn() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.recreate();
		Device.runServices(app);
		assertTrue(user.isLoggedIn() && user.isGuest());
		assertEquals("StoreActivity", nextScreen());
	}

	/** An install whose database is at version 2 opens it: each upgrade step adds its columns once. */
	@Test
	public void anOldInstallsDatabaseIsUpgraded() throws Exception {
		SQLiteDatabase old = app.openOrCreateDatabase("courses.db", 0, null);
		for (String table : new String[] { "users", "courses", "modules", "topics", "lessons", "chapters", "questions", "choices", "attempts", "sections", "commits" }) {
			old.execSQL("create table " + table + " (_id integer primary key autoincrement, " + table + "_server_id text)");
		}
		old.setVersion(2);
		old.close();
		assertEquals(6, DBHelper.getDefault(app).getWritableDatabase().getVersion());
	}

	/** J1, server down: the error and Try again show; Try again registers once the server is back. */
	@Test
	public void aFailedStartOffersTryAgain() throws Exception {
		ApiServer.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.runServices(app);
		View tryAgain = splash.findViewById(R.id.tryAgain_B);
		assertTrue(tryAgain.isShown());
		assertTrue(((TextView) splash.findViewById(R.id.error_TV)).getText().length() > 0);

		System.setProperty("courses.api.url", "http://127.0.0.1:" + ApiServer.start(0));
		tryAgain.performClick();
		Device.runServices(app);
		assertTrue(user.isLoggedIn());
		assertEquals("StoreActivity", nextScreen());
	}

	/** J1: each name drifting behind the splash has one animation, also after a new size, and none once the splash is gone. */
	@Test
	public void theSplashAnimatesItsNamesOnlyWhileItShows() throws Exception {
		int before = ValueAnimator.getCurrentAnimationsCount();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Device.settle();
		ViewGroup names = (ViewGroup) splash.get().findViewById(R.id.loginAnim_V);
		assertTrue(names.getChildCount() > 0);
		assertEquals(before + names.getChildCount(), ValueAnimator.getCurrentAnimationsCount());
		names.layout(0, 0, names.getWidth(), names.getHeight() / 2);
		Device.settle();
		assertEquals(before + names.getChildCount(), ValueAnimator.getCurrentAnimationsCount());
		splash.pause().stop().destroy();
		Device.settle();
		assertEquals(before, ValueAnimator.getCurrentAnimationsCount());
	}
}
