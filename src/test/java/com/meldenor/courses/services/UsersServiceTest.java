/*
 * Drives the account, store and commit jobs through API and the services they queue, each followed
 * by Device.runServices so the work runs before anything is checked. Every test starts from a
 * guest that the @Before method logs out and registers afresh. Results are read from the latest
 * WorkEvent of each kind and from the providers.
 */
package com.meldenor.courses.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import host.Device;

import com.anddev.events.WorkEvent;
import com.anddev.events.WorkEvents;
import com.meldenor.client.QUser;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.API;
import com.meldenor.courses.providers.CommitsProvider;
import com.meldenor.courses.providers.StoresProvider;
import com.meldenor.courses.jobs.Jobs;
import com.meldenor.courses.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account, store and push jobs through API and their services, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsersServiceTest extends Jobs {
	private QUser user;

	@Before
	public void registerGuest() throws Exception {
		API.logout(app);
		API.register(app, null, null, null, true);
		Device.runServices(app);
		// Read only after the registration ran, so the tests look at the new guest.
		user = User.getDefault(app);
	}

	private static WorkEvent latest(WorkEvent template) {
		// The template event is built only for its event id; WorkEvents hands back the stored
		// event with that id.
		return WorkEvents.getDefault().get(template.getEventId(), false);
	}

	@Test
	public void guestRegistrationLogsIn() {
		assertTrue(latest(new Events.RegisterEvent(true)).isSucceeded());
		assertTrue(user.isLoggedIn() && user.isGuest());
		assertTrue(user.getServerId().startsWith("u"));
	}

	@Test
	public void aWrongPasswordFailsWithTheServersMessage() throws Exception {
		API.login(app, user.getUsername(), "wrong");
		Device.runServices(app);
		WorkEvent event = latest(new Events.LoginEvent());
		assertTrue(event.isFinished());
		assertFalse(event.isSucceeded());
		assertEquals("Wrong username, email or password", ((Client.MeldenorRequestException) event.exception).errorMessage);
	}

	@Test
	public void updateUserChangesNameAndStore() throws Exception {
		API.updateUser(app, "ann@example.com", "secret", "Ann", "DE");
		Device.runServices(app);
		assertTrue(latest(new Events.UpdateUserEvent()).isSucceeded());
		assertEquals("Ann", user.getName());
		// The store is sent as the code "DE", while the user reads back its country title.
		assertEquals("Deutschland", user.getStoreCountryTitle());
	}

	@Test
	public void getStoresFillsStoresProvider() throws Exception {
		API.getStores(app);
		Device.runServices(app);
		Cursor c = app.getContentResolver().query(StoresProvider.uriStores(app), null, null, null, "stores_title");
		assertEquals(3, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("DE", c.getString(c.getColumnIndex("stores_server_id")));
		c.close();
	}

	@Test
	public void aLessonReadCommitIsPushedAndMarkedSent() throws Exception {
		// The lesson-read commit has to be recorded before pushCommits is queued, or the push
		// would have nothing of this kind to send.
		API.onLessonRead(app, 1L, 4000L);
		Device.runServices(app);
		API.pushCommits(app);
		Device.runServices(app);
		assertTrue(latest(new Events.PushDataEvent()).isSucceeded());
		// the lowest state first: 2 means every lesson commit was sent
		Cursor c = app.getContentResolver().query(CommitsProvider.uriCommits(app), new String[] { "commits_sync_state" },
				"commits_action=?", new String[] { "topic_lesson_viewed" }, "commits_sync_state");
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
		c.close();
	}
}
