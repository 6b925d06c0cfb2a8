// Stand-in for Google Analytics v2's Tracker: hits are written to the log instead of the service.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private static final String TAG = "Analytics";

	void sendView(String screen) {
		Log.d(TAG, "view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendTiming(String category, long intervalMillis, String name, String label) {
		Log.d(TAG, "timing " + category + "/" + name + "/" + label + " " + intervalMillis + "ms");
	}
}
