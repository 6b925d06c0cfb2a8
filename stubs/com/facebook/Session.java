// Stand-in for the Facebook SDK 3.x Session: Facebook's sign-in servers can't be reached here, so
// openActiveSession opens at once with an access token "fbtoken-<user>", which the API stand-in
// accepts, and calls back on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {
	static final String USER = "facebook.user";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.OPENING;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
			StatusCallback callback) {
		final Session session = new Session();
		session.addCallback(callback);
		activeSession = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.accessToken = "fbtoken-" + USER;
				session.state = SessionState.OPENED;
				for (StatusCallback callback : new ArrayList<StatusCallback>(session.callbacks)) {
					callback.call(session, session.state, null);
				}
			}
		});
		return session;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
