// Stand-in for the Flurry analytics agent (the served 12.x lacks onStartSession(Context, String)
// and its service can't be reached here): events are written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "Flurry";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "start session");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " " + parameters);
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.d(TAG, eventId + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.d(TAG, eventId + " ended");
	}
}
