// Stand-in for Google Analytics v2's EasyTracker (not served; its service can't be reached here):
// it keeps the context and hands hits to the Tracker, which logs them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		TRACKER.sendView(activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
	}
}
