package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import host.Device;

import com.anddev.events.WorkEvents;
import com.meldenor.client.QClient;
import com.meldenor.client.QPrefs;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.services.UsersService;
import com.meldenor.courses.ui.users.ProfileActivity;
import com.meldenor.courses.ui.users.ProfileEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B. Account: sign-up, login, relogin, profile (J7's broadcast for Facebook is tested with the joins). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Jobs {
	private FragmentActivity screen;

	private void open(Class<? extends FragmentActivity> type) throws Exception {
		open(type, null);
	}

	private void open(Class<? extends FragmentActivity> type, Intent intent) throws Exception {
		screen = Robolectric.buildActivity(type, intent).setup().get();
		Device.runServices(app);
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private DialogFragment progress() {
		return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AUTH_PROGRESS");
	}

	/** Runs the screen's tasks one at a time while the service works, until the progress dialog is shown or gone. */
	private void awaitProgress(boolean shown) throws InterruptedException {
		for (int i = 0; i < 1500 && (progress() != null) != shown; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
	}

	/** Taps the progress dialog's button and says what the dialog said. */
	private String closeProgress() throws Exception {
		View dialog = progress().getView();
		String said = ((TextView) dialog.findViewById(R.id.status_TV)).getText().toString();
		assertTrue(dialog.findViewById(R.id.action_B).isShown());
		dialog.findViewById(R.id.action_B).performClick();
		Device.settle();
		assertNull(progress());
		return said;
	}

	private void loggedOutAccount() throws Exception {
		signUp("ann@example.com");
		API.logout(app);
		Device.runServices(app);
	}

	/** J2: login with an empty password does nothing; with it, logs the account in. */
	@Test
	public void loginWithEmailAndPassword() throws Exception {
		loggedOutAccount();
		open(ProfileActivity.class);
		type(R.id.email_ET, "ann@example.com");
		view(R.id.login_B).performClick();
		assertNull(shadowOf(app).getNextStartedService());

		type(R.id.password_ET, "secret");
		view(R.id.login_B).performClick();
		Device.runServices(app);
		assertTrue(user.isLoggedInMeldenor());
		assertEquals("ann@example.com", user.getEmail());
	}

	/** J3: a guest registers from the login screen; a confirmation that doesn't match stops it. */
	@Test
	public void registerAnAccount() throws Exception {
		signUp(null);
		open(ProfileActivity.class);
		type(R.id.email_ET, "bob@example.com");
		type(R.id.password_ET, "pw1");
		view(R.id.register_B).performClick();
		Device.settle();
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_REGISTER"));
		assertEquals("bob@example.com", text(R.id.email_ET));
		type(R.id.passwordConfirm_ET, "pw2");
		view(R.id.login_B).performClick();
		assertNull(shadowOf(app).getNextStartedService());

		type(R.id.passwordConfirm_ET, "pw1");
		view(R.id.login_B).performClick();
		Device.runServices(app);
		assertFalse(user.isGuest());
		assertTrue(user.isPasswordRegistered());
		assertEquals("bob@example.com", user.getEmail());
	}

	/** J4: the Google button signs in with the device's Google account. */
	@Test
	public void signInWithGoogle() throws Exception {
		open(ProfileActivity.class);
		view(R.id.google_SB).performClick();
		Device.settle();
		Device.runServices(app);
		assertTrue(user.isLoggedInGoogle() && user.isLoggedIn());
		assertEquals("Connected to Google Plus", closeProgress());
	}

	/** J5: the Facebook button signs in with the Facebook session's token. */
	@Test
	public void signInWithFacebook() throws Exception {
		open(ProfileActivity.class);
		view(R.id.facebook_SB).performClick();
		Device.settle();
		Device.runServices(app);
		assertTrue(user.isLoggedInFacebook() && user.isLoggedIn());
		assertEquals("Connected to Facebook", closeProgress());
	}

	/** J6: forgot password sends the typed email for a new password; an empty answer sends nothing. */
	@Test
	public void forgotPassword() throws Exception {
		loggedOutAccount();
		open(ProfileActivity.class);
		shadowOf(screen).clickMenuItem(R.id.menu_forgot_password);
		Device.settle();
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FORGOT_PASSWORD");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(screen).clickMenuItem(R.id.menu_forgot_password);
		Device.settle();
		dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FRAGMENT_FORGOT_PASSWORD");
		((TextView) dialog.getDialog().findViewById(R.id.email_ET)).setText("ann@example.com");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		Device.runServices(app);
		assertTrue(WorkEvents.getDefault().get(new Events.ReissuePasswordEvent().getEventId(), false).isSucceeded());
	}

	/** J7: with its token expired and its stored password no longer working, an account's next request brings up the login screen. */
	@Test
	public void aForgottenAccountIsAskedToLogIn() throws Exception {
		signUp("ann@example.com");
		QPrefs.getPrefs(app).edit().putString(QPrefs.AppUser.AUTH_TOKEN, "stale").putString(QPrefs.AppUser.PASSWORD, "forgotten").commit();
		user.refresh(app);
		API.getCourses(app, 0, 1);
		Device.runServices(app);
		open(ProfileActivity.class, shadowOf(app).getNextStartedActivity());
		assertTrue(view(R.id.login_B).isShown());
	}

	/** J7: a relogin through Google or Facebook signs in again, and its progress dialog closes. */
	@Test
	public void reloginThroughGoogleOrFacebook() throws Exception {
		for (String platform : new String[] { Client.PLATFORM_GOOGLE, Client.PLATFORM_FACEBOOK }) {
			open(ProfileActivity.class, new Intent(Client.ACTION_RELOGIN).putExtra(Client.RESULT_EXTRA_PLATFORM, platform));
			closeProgress();
		}
		assertTrue(user.isLoggedInGoogle() && user.isLoggedInFacebook() && user.isLoggedIn());
	}

	/** J8: logout signs the user out and brings the login screen back; its progress dialog can be cancelled. */
	@Test
	public void logout() throws Exception {
		signUp("ann@example.com");
		open(ProfileActivity.class);
		shadowOf(screen).clickMenuItem(R.id.menu_logout);
		// on a busy device the logout's start and finish reach the screen together; the service is
		// started directly, as the host's startCommand would run the screen's tasks before the test looks
		Intent logout = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UsersService.class, logout).create().get().onStartCommand(logout, 0, 1);
		// the logout's dialog, shown as it starts, can be cancelled, and closes when it is done
		awaitProgress(true);
		assertTrue(progress().isCancelable());
		awaitProgress(false);
		Device.settle();
		assertFalse(user.isLoggedIn());
		assertTrue(view(R.id.login_B).isShown());
		assertNull(progress());
	}

	/** J9: the profile shows the upper-cased name it has and the avatar, and fetches the user anew from the server. */
	@Test
	public void viewProfile() throws Exception {
		signUp("ann@example.com");
		// a name this device still has from before
		QPrefs.getPrefs(app).edit().putString(QPrefs.AppUser.NAME, "Old").commit();
		user.refresh(app);
		screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		Device.settle();
		assertEquals("OLD", text(R.id.name_TV));
		assertNotNull(picture((ImageView) view(R.id.photo_IV)));
		Device.runServices(app);
		assertEquals("Ann", user.getName());
	}

	/** J10: an emptied name blocks Done; a new name is saved on the server. */
	@Test
	public void editName() throws Exception {
		signUp("ann@example.com");
		open(ProfileEditActivity.class);
		View done = ((ProfileEditActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.action_done);
		assertEquals("Ann", text(R.id.name_ET));
		type(R.id.name_ET, "");
		done.performClick();
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		type(R.id.name_ET, "Bob");
		done.performClick();
		assertTrue(screen.isFinishing());
		Device.runServices(app);
		assertEquals("Bob", user.getName());
	}

	/** J11: a new password needs a matching confirmation; then the server takes it, and a renewal uses it. */
	@Test
	public void editLoginPassword() throws Exception {
		signUp("ann@example.com");
		open(ProfileEditActivity.class);
		view(R.id.edit_B).performClick();
		Device.settle();
		assertEquals("ann@example.com", text(R.id.email_ET));
		type(R.id.passwordNew_ET, "newpw");
		type(R.id.passwordConfirm_ET, "newpx");
		view(R.id.save_B).performClick();
		assertNull(shadowOf(app).getNextStartedService());

		type(R.id.passwordConfirm_ET, "newpw");
		view(R.id.save_B).performClick();
		Device.runServices(app);
		// the token expires: the renewal logs in with the stored password
		QPrefs.getPrefs(app).edit().putString(QPrefs.AppUser.AUTH_TOKEN, "stale").commit();
		user.refresh(app);
		assertEquals(200, QClient.getDefault(app).getUser().getResponseCode());
	}

	/** J12: a guest who linked Google is offered Register; unlinking drops the Google sign-in and closes its dialog; the button then links again. */
	@Test
	public void unlinkGoogle() throws Exception {
		signUp(null);
		API.loginGoogle(app, "user@gmail.com");
		Device.runServices(app);
		open(ProfileEditActivity.class);
		assertTrue(view(R.id.register_B).isShown());
		View unlink = view(R.id.google_SB).findViewById(R.id.unlink_IV);
		assertTrue(unlink.isShown());
		unlink.performClick();
		Device.settle();
		assertFalse(user.isLoggedInGoogle());
		assertFalse(unlink.isShown());
		assertNull(progress());

		// a tap where the icon was, on the right, now links Google again
		View google = view(R.id.google_SB);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			google.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, google.getWidth() - 2, google.getHeight() / 2, 0));
		}
		Device.settle();
		Device.runServices(app);
		assertTrue(user.isLoggedInGoogle());
	}
}
