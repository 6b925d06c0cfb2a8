/*
 * Runs connect and logout for the MELDENOR account, for Google through a PlusClient and for
 * Facebook through a Session, and reports progress to the host activity. Six boolean flags record
 * which platform and action are in progress. Every start and finish passes through
 * onAuthActionStarted and onAuthActionFinished, which set or clear a flag and then notify the
 * listener. Work that runs elsewhere is reported as AppUserEvent instances through onWorkStarted
 * and onWorkFinished, and the flags decide whether such an event is new or belongs to an action
 * already started. The flags are saved with the instance state and restored in onActivityCreated
 * only while matching work is still running.
 */
package com.meldenor.courses.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.anddev.events.WorkEvents;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.meldenor.courses.API;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.utils.Prefs;
import com.meldenor.courses.utils.User;

/**
 * The same instance serves as PlusClient connection and failure listener and as the Facebook
 * session status callback, so every Google and Facebook state change lands in this class.
 */
public class AuthHandlerFragment extends AbstractFragment
		implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, Session.StatusCallback {
	/*
	 * Constants
	 */
	private static final int REQUEST_GOOGLE_RESOLVE_ERR = 9009;
	/**
	 * Request code for the recovery activity of a UserRecoverableAuthException; onActivityResult
	 * retries loginGoogle when it returns RESULT_OK.
	 */
	private static final int REQUEST_ACCOUNT = 9010;
	/**
	 * Request code for the Google Play services error dialog; nothing in this class reads a result
	 * for it.
	 */
	private static final int DIALOG_GOOGLE_PLAY_SERVICES = 1;

	/**
	 * Bundle keys for the six progress flags, written in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	private static final String STATE_IS_CONNECTING_MELDENOR = "STATE_IS_CONNECTING_MELDENOR";
	private static final String STATE_IS_LOGGING_OUT_MELDENOR = "STATE_IS_LOGGING_OUT_MELDENOR";
	private static final String STATE_IS_CONNECTING_GOOGLE = "STATE_IS_CONNECTING_GOOGLE";
	private static final String STATE_IS_LOGGING_OUT_GOOGLE = "STATE_IS_LOGGING_OUT_GOOGLE";
	private static final String STATE_IS_CONNECTING_FACEBOOK = "STATE_IS_CONNECTING_FACEBOOK";
	private static final String STATE_IS_LOGGING_OUT_FACEBOOK = "STATE_IS_LOGGING_OUT_FACEBOOK";

	/**
	 * Immutable description of one step, handed to the listener; error is null for a start or a
	 * success and set on a failure.
	 */
	public static class AuthAction {
		public static enum Platform {
			MELDENOR, GOOGLE, FACEBOOK,
		}

		public static enum Action {
			CONNECT, LOGOUT,
		}

		private final Platform platform;
		private final Action action;
		private final Exception error;

		public AuthAction(Platform platform, Action action, Exception error) {
			this.platform = platform;
			this.action = action;
			this.error = error;
		}

		public Platform getPlatform() {
			return platform;
		}

		public Action getAction() {
			return action;
		}

		public Exception getError() {
			return error;
		}
	}

	/**
	 * onAuthCurrentState is called once per platform in onActivityCreated; each
	 * onAuthActionStarted is meant to be followed by one onAuthActionFinished for the same
	 * platform and action.
	 */
	public static interface AuthHandlerListener {
		public void onAuthCurrentState(AuthAction.Platform platform, boolean isLoggedIn);

		public void onAuthActionStarted(AuthAction action);

		public void onAuthActionFinished(AuthAction action);
	}

	/*
	 * Fields
	 */
	protected AuthHandlerListener listener;

	/**
	 * Built in onCreate but connected only by loginGoogle, so it stays idle until a Google login
	 * begins.
	 */
	protected PlusClient plusClient;

	/**
	 * Each flag is true from onAuthActionStarted until onAuthActionFinished for the same platform
	 * and action; the flags stop duplicate start notifications and filter out finish events for
	 * actions this fragment never started.
	 */
	protected boolean isConnectingMeldenor = false;
	protected boolean isConnectingGoogle = false;
	protected boolean isConnectingFacebook = false;

	protected boolean isLoggingOutMeldenor = false;
	protected boolean isLoggingOutGoogle = false;
	protected boolean isLoggingOutFacebook = false;

	/*
	 * Implementation
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Register listener
		try {
			// If the activity does not implement the interface, the cast throws and listener stays
			// null; every notification checks for null, so the fragment still works, just
			// silently.
			listener = (AuthHandlerListener) activity;
		} catch (ClassCastException e) {
			// Not a fatal issue (just no callbacks)
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Build PlusClient
		this.plusClient = new PlusClient.Builder(getActivity(), this, this)
			.setVisibleActivities("http://schemas.google.com/AddActivity")
			.build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get default user
		User user = User.getDefaultUser(getActivity());

		// Send current state to listeners
		if (listener != null) {
			// The stored login state is reported before the flags are restored, so the listener
			// sees each platform's state before any action is started again.
			listener.onAuthCurrentState(AuthAction.Platform.MELDENOR, user.isLoggedInMeldenor());
			listener.onAuthCurrentState(AuthAction.Platform.GOOGLE, user.isLoggedInGoogle());
			listener.onAuthCurrentState(AuthAction.Platform.FACEBOOK, user.isLoggedInFacebook());
		}

		// Restore saved state
		if (savedInstanceState != null) {
			// A saved flag survives only while WorkEvents still reports matching work. For
			// example, if the login finished while the activity was being recreated, the saved
			// true becomes false and no start goes out without a matching finish.
			this.isConnectingMeldenor = savedInstanceState.getBoolean(STATE_IS_CONNECTING_MELDENOR, false) && (
					WorkEvents.getDefault().isWorking(new Events.LoginEvent().getEventId(), true));
			this.isConnectingGoogle = savedInstanceState.getBoolean(STATE_IS_CONNECTING_GOOGLE, false) && (
					WorkEvents.getDefault().isWorking(new Events.LoginGoogleEvent().getEventId(), true));
			this.isConnectingFacebook = savedInstanceState.getBoolean(STATE_IS_CONNECTING_FACEBOOK, false) && (
					WorkEvents.getDefault().isWorking(new Events.LoginFacebookEvent().getEventId(), true));

			this.isLoggingOutMeldenor = savedInstanceState.getBoolean(STATE_IS_LOGGING_OUT_MELDENOR, false) && (
					WorkEvents.getDefault().isWorking(new Events.LogoutEvent().getEventId(), true));
			// These two are restored without a work check; logoutGoogle and logoutFacebook set and
			// clear their flags within one call.
			this.isLoggingOutGoogle = savedInstanceState.getBoolean(STATE_IS_LOGGING_OUT_GOOGLE, false);
			this.isLoggingOutFacebook = savedInstanceState.getBoolean(STATE_IS_LOGGING_OUT_FACEBOOK, false);

			// Notify start again for actions still in progress
			if (this.isConnectingMeldenor) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.MELDENOR, AuthAction.Action.CONNECT, null));
			}
			if (this.isConnectingGoogle) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT, null));
			}
			if (this.isConnectingFacebook) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, null));
			}
			if (this.isLoggingOutMeldenor) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.MELDENOR, AuthAction.Action.LOGOUT, null));
			}
			if (this.isLoggingOutGoogle) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.GOOGLE, AuthAction.Action.LOGOUT, null));
			}
			if (this.isLoggingOutFacebook) {
				onAuthActionStarted(new AuthAction(
						AuthAction.Platform.FACEBOOK, AuthAction.Action.LOGOUT, null));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Just disconnect
		if (this.plusClient.isConnected() || this.isConnectingGoogle) {
			// Disconnects while a connect is still pending too, not only once connected, so no
			// callback reaches this fragment after it is destroyed.
			this.plusClient.disconnect();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only the account recovery result is handled here. Other results that carry an intent go
		// to the active Facebook session. The Google resolution result goes to the activity,
		// because startResolutionForResult is started from it; the activity can pass it to
		// handleOnActivityResult.
		if (requestCode == REQUEST_ACCOUNT) {
			if (resultCode == Activity.RESULT_OK) {
				loginGoogle();
			}

			// Else just drop it
		} else if (intent != null) {
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_IS_CONNECTING_MELDENOR, this.isConnectingMeldenor);
		outState.putBoolean(STATE_IS_CONNECTING_GOOGLE, this.isConnectingGoogle);
		outState.putBoolean(STATE_IS_CONNECTING_FACEBOOK, this.isConnectingFacebook);

		outState.putBoolean(STATE_IS_LOGGING_OUT_MELDENOR, this.isLoggingOutMeldenor);
		outState.putBoolean(STATE_IS_LOGGING_OUT_GOOGLE, this.isLoggingOutGoogle);
		outState.putBoolean(STATE_IS_LOGGING_OUT_FACEBOOK, this.isLoggingOutFacebook);
	}

	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		return new WorkActivity.EventToTrack[] {
			new WorkActivity.EventToTrack(new Events.AppUserEvent(), true, false, false),
		};
	}

	/**
	 * A start is sent only when the matching flag is not set yet. Work started by this fragment's
	 * own login methods is not announced twice, while the same work started elsewhere still shows
	 * as progress here.
	 */
	@Override
	protected void onWorkStarted(WorkEvent event, boolean forCurrent) {
		super.onWorkStarted(event, forCurrent);

		if (forCurrent && (event instanceof Events.AppUserEvent)) {
			// This branch comes before the LoginEvent test, so a Google or Facebook login event
			// never reaches the Meldenor branch even if it is also a LoginEvent.
			if ((event instanceof Events.LoginGoogleEvent) || (event instanceof Events.LoginFacebookEvent)) {
				if ((event instanceof Events.LoginGoogleEvent) && !this.isConnectingGoogle) {
					this.onAuthActionStarted(new AuthAction(
							AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT, null));
				} else if ((event instanceof Events.LoginFacebookEvent) && !this.isConnectingFacebook) {
					this.onAuthActionStarted(new AuthAction(
							AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, null));
				}
			} else if ((event instanceof Events.LoginEvent) || (event instanceof Events.UpdateUserEvent)) {
				// An UpdateUserEvent counts as a MELDENOR CONNECT, so updateMeldenor progress
				// reaches the listener as a connect.
				if (!this.isConnectingMeldenor) {
					this.onAuthActionStarted(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.CONNECT, null));
				}
			} else if (event instanceof Events.LogoutEvent) {
				if (!this.isLoggingOutMeldenor) {
					this.onAuthActionStarted(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.LOGOUT, null));
				}
			}
		}
	}

	/**
	 * A finish is sent only while the matching flag is set, keeping exactly one finish per start.
	 */
	@Override
	protected void onWorkFinished(WorkEvent event, boolean forCurrent) {
		super.onWorkFinished(event, forCurrent);

		if (forCurrent && (event instanceof Events.AppUserEvent)) {
			if (event.isSucceeded()) {
				if ((event instanceof Events.LoginGoogleEvent) && this.isConnectingGoogle) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT, null));
				} else if ((event instanceof Events.LoginFacebookEvent) && this.isConnectingFacebook) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, null));
				} else if (((event instanceof Events.LoginEvent) || (event instanceof Events.UpdateUserEvent)) && this.isConnectingMeldenor) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.CONNECT, null));
				} else if ((event instanceof Events.LogoutEvent) && this.isLoggingOutMeldenor) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.LOGOUT, null));
				}
			} else {
				// Every failure gets a non-null exception, so the listener can tell failure from
				// success by getError alone.
				if (event.exception == null) {
					event.exception = new Exception("Authorization request failed.");
				}
				if ((event instanceof Events.LoginGoogleEvent) && this.isConnectingGoogle) {
					// isConnectingGoogle stays set here: the dialog is shown and no finish is
					// sent.
					if ((event.exception != null) && (event.exception instanceof GooglePlayServicesAvailabilityException)) {
						// Show the Google Play services error dialog
						GooglePlayServicesUtil.getErrorDialog(
								((GooglePlayServicesAvailabilityException) event.exception).getConnectionStatusCode(),
								getActivity(), DIALOG_GOOGLE_PLAY_SERVICES).show();
					} else if ((event.exception != null) && (event.exception instanceof UserRecoverableAuthException)) {
						// Unable to authenticate, but the user can fix this.
						// Forward the user to the recovery activity.
						Intent intent = ((UserRecoverableAuthException) event.exception).getIntent();
						// The recovery result returns to this fragment's onActivityResult with
						// REQUEST_ACCOUNT. Because the flag is still set, the retry in loginGoogle
						// sends no second start.
						startActivityForResult(intent, REQUEST_ACCOUNT);
					} else {
						this.onAuthActionFinished(new AuthAction(
								AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT, event.exception));
					}
				} else if ((event instanceof Events.LoginFacebookEvent) && this.isConnectingFacebook) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, event.exception));
				} else if (((event instanceof Events.LoginEvent) || (event instanceof Events.UpdateUserEvent)) && this.isConnectingMeldenor) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.CONNECT, event.exception));
				} else if ((event instanceof Events.LogoutEvent) && this.isLoggingOutMeldenor) {
					this.onAuthActionFinished(new AuthAction(
							AuthAction.Platform.MELDENOR, AuthAction.Action.LOGOUT, event.exception));
				}
			}
		}
	}

	/**
	 * No credentials are passed. Like the other API calls below, this sends no notification
	 * itself; the listener hears about it only if the work comes back as an AppUserEvent in
	 * onWorkStarted and onWorkFinished.
	 */
	public void registerGuest() {
		API.register(getActivity(), null, null, null, true);
	}

	public void updateMeldenor(String email, String password, String name, String storeCode) {
		API.updateUser(getActivity(), email, password, name, storeCode);
	}

	public void registerMeldenor(String email, String password, String name) {
		API.register(getActivity(), email, password, name, false);
	}

	public void loginMeldenor(String email, String password) {
		API.login(getActivity(), email, password);
	}

	public void logoutMeldenor() {
		// No flag is set here; isLoggingOutMeldenor is set only when a LogoutEvent reaches
		// onWorkStarted.
		API.logout(getActivity());

		// Clears the Plus account only when connected. Otherwise onConnected disconnects later
		// while isLoggingOutMeldenor is set.
		if (this.plusClient.isConnected()) {
			this.plusClient.clearDefaultAccount();
			this.plusClient.disconnect();
		}
	}

	/**
	 * The flag is set before connect or onConnected runs. Without it onConnected would take its
	 * disconnect branch instead of requesting the token. The path then continues in onConnected
	 * with API.loginGoogle and finishes in onWorkFinished on a LoginGoogleEvent.
	 */
	public void loginGoogle() {
		// Notify start
		if (!this.isConnectingGoogle) {
			this.onAuthActionStarted(new AuthAction(
					AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT, null));
		}

		// If client is not connected, connect client
		// Otherwise if already connected just go ahead and start for user token
		if (!this.plusClient.isConnected()) {
			this.plusClient.connect();
		} else {
			// Calling onConnected directly reuses an existing connection, since connect would not
			// fire the callback again.
			onConnected();
		}
	}

	/**
	 * Runs entirely in one call: start, clearing the account and token, the user refresh and
	 * finish. The listener gets both notifications back to back, and no work event is involved.
	 */
	public void logoutGoogle() {
		// Notify start
		if (!this.isLoggingOutGoogle) {
			this.onAuthActionStarted(new AuthAction(
					AuthAction.Platform.GOOGLE, AuthAction.Action.LOGOUT, null));
		}

		// Clear default account if user plus is connected
		if (this.plusClient.isConnected()) {
			this.plusClient.clearDefaultAccount();
			this.plusClient.disconnect();
		}

		// Remove Google token
		Prefs.getPrefs(getActivity()).edit()
			.remove("qprefs_app_user_google_token")
			.commit();

		// Refresh user state
		User.getDefaultUser(getActivity()).refresh(getActivity());

		// Notify listeners
		this.onAuthActionFinished(new AuthAction(
				AuthAction.Platform.GOOGLE, AuthAction.Action.LOGOUT, null));
	}

	/**
	 * Session state changes arrive in call, which starts the server login once the session is
	 * open; the true argument lets the session show its login UI.
	 */
	public void loginFacebook() {
		// Notify start
		if (!this.isConnectingFacebook) {
			this.onAuthActionStarted(new AuthAction(
					AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, null));
		}

		// Request access
		Session.openActiveSession(getActivity(), this, true, this);
	}

	/**
	 * Like logoutGoogle it finishes within the call and sends start and finish together, but
	 * leaves the Facebook session alone and only drops the stored token.
	 */
	public void logoutFacebook() {
		// Notify start
		if (!this.isLoggingOutFacebook) {
			this.onAuthActionStarted(new AuthAction(
					AuthAction.Platform.FACEBOOK, AuthAction.Action.LOGOUT, null));
		}

		// Remove Facebook token
		Prefs.getPrefs(getActivity()).edit()
			.remove("qprefs_app_user_facebook_token")
			.commit();

		// Refresh user state
		User.getDefaultUser(getActivity()).refresh(getActivity());

		// Notify listeners
		this.onAuthActionFinished(new AuthAction(
				AuthAction.Platform.FACEBOOK, AuthAction.Action.LOGOUT, null));
	}

	/**
	 * Returns true only for REQUEST_GOOGLE_RESOLVE_ERR, so the caller can handle other request
	 * codes itself.
	 */
	public boolean handleOnActivityResult(int requestCode, int responseCode, Intent intent) {
		boolean handled = false;

		// Handle resolution intents created while connecting
		if (requestCode == REQUEST_GOOGLE_RESOLVE_ERR) {
			handled = true;

			// RESULT_OK retries the whole login, including a new connect. Any other code ends a
			// pending Google connect with an error; if no connect is pending, nothing is sent.
			switch (responseCode) {
				case Activity.RESULT_OK:
					// If Google Play services resolved the issue, try
					// logging in
					loginGoogle();
					break;
				default:
					if (this.isConnectingGoogle) {
						this.onAuthActionFinished(new AuthAction(
								AuthAction.Platform.GOOGLE, AuthAction.Action.CONNECT,
								new Exception("Could not connect to Google Plus this time.")));
					}
					break;
			}
		}

		return handled;
	}

	/**
	 * The single place where start flags are set; the flag is set before the listener is called,
	 * so a listener that queries state during the callback sees it in progress.
	 */
	protected void onAuthActionStarted(AuthAction action) {
		switch (action.getPlatform()) {
			case MELDENOR:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					this.isConnectingMeldenor = true;
				} else {
					this.isLoggingOutMeldenor = true;
				}
				break;
			case GOOGLE:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					this.isConnectingGoogle = true;
				} else {
					this.isLoggingOutGoogle = true;
				}
				break;
			case FACEBOOK:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					// Registers this fragment on the session that is active at this moment, if
					// any, so its changes also reach call; when there is no session yet, the
					// callback comes from openActiveSession in loginFacebook.
					Session session = Session.getActiveSession();
					if (session != null) {
						session.addCallback(this);
					}
					this.isConnectingFacebook = true;
				} else {
					this.isLoggingOutFacebook = true;
				}
				break;
		}

		if (listener != null) {
			listener.onAuthActionStarted(action);
		}
	}

	/**
	 * The single place where flags are cleared, on success and failure alike, before the listener
	 * is told.
	 */
	protected void onAuthActionFinished(AuthAction action) {
		switch (action.getPlatform()) {
			case MELDENOR:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					this.isConnectingMeldenor = false;
				} else {
					this.isLoggingOutMeldenor = false;
				}
				break;
			case GOOGLE:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					this.isConnectingGoogle = false;

					// Clear default account of PlusClient
					if (this.plusClient.isConnected()) {
						// Runs after every Google connect, successful or not, so the PlusClient
						// does not keep the chosen account as its default.
						this.plusClient.clearDefaultAccount();
					}
				} else {
					this.isLoggingOutGoogle = false;
				}
				break;
			case FACEBOOK:
				if (action.getAction() == AuthAction.Action.CONNECT) {
					this.isConnectingFacebook = false;
				} else {
					this.isLoggingOutFacebook = false;
				}
				break;
		}

		if (listener != null) {
			listener.onAuthActionFinished(action);
		}
	}

	/*
	 * Google Plus Listener
	 */
	@Override
	public void onConnected() {
		// The flags choose the branch. A pending Google connect requests the token with the
		// connected account name. A logout in progress, or no logged-in user, clears the account
		// and disconnects. In every other case the client stays connected.
		if (this.isConnectingGoogle) {
			// Get the access token
			API.loginGoogle(getActivity(), this.plusClient.getAccountName());
		} else if (this.isLoggingOutGoogle || this.isLoggingOutMeldenor || 
				!User.getDefaultUser(getActivity()).isLoggedIn()) {
			// Disconnect
			this.plusClient.clearDefaultAccount();
			this.plusClient.disconnect();
		}
	}

	@Override
	public void onDisconnected() {
		// Ignore
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Could not connect to Google Play Services.  The user needs to select
		// an account, grant permissions or resolve an error in order to sign in.
		try {
			// The resolution activity is started from the host activity, so its result comes back
			// as REQUEST_GOOGLE_RESOLVE_ERR to handleOnActivityResult, not to this fragment's
			// onActivityResult.
			connectionResult.startResolutionForResult(this.getActivity(), REQUEST_GOOGLE_RESOLVE_ERR);
		} catch (IntentSender.SendIntentException e) {
			// Ignore it and just stop
			e.printStackTrace();
		}
	}

	/*
	 * Facebook Status Callback
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Handle error
		if (exception != null) {
			// An error is reported as a failed connect, but the state check below still runs, so
			// an open session with an error also starts the server login.
			onAuthActionFinished(new AuthAction(
					AuthAction.Platform.FACEBOOK, AuthAction.Action.CONNECT, exception));
		}

		// Handle session
		if (state.isOpened()) {
			// The server login is reported as a LoginFacebookEvent, and onWorkFinished ends the
			// Facebook connect when that work completes.
			API.loginFacebook(getActivity(), session.getAccessToken());
		}
	}

	/*
	 * Event Handling
	 */
	public void onEventMainThread(Events.AppUserEvent event) {
		// Hands every AppUserEvent received by this fragment to the inherited onWorkEvent.
		onWorkEvent(event);
	}

	/**
	 * Create new instance
	 */
	public static AuthHandlerFragment newInstance() {
		// Takes no arguments; all state comes from the saved instance state and the default User.
		return new AuthHandlerFragment();
	}
}
