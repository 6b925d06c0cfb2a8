// Stand-in for the com.anddev library, written from its callers.
package com.anddev.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.anddev.events.WorkEvent;
import com.anddev.events.WorkEvents;

import de.greenrobot.event.EventBus;

/**
 * Runs one request per intent: needExecute may skip it, doWork does it, and the subclass's event
 * is posted as started and then as succeeded or failed.
 */
public abstract class WorkService extends IntentService {

	public static final String EXTRA_REQUEST_TYPE = WorkService.class.getName() + ".EXTRA_REQUEST_TYPE";
	public static final String EXTRA_FORCE = WorkService.class.getName() + ".EXTRA_FORCE";

	protected static final String TAG = "WorkService";

	/** Holds the time of the last successful run per service, request type and prefs suffix. */
	private static final String PREFS_NAME = "com.anddev.services.WorkService";

	public static class NeedExecuteException extends Exception {
		public NeedExecuteException(String message) {
			super(message);
		}
	}

	public WorkService() {
		super(TAG);
	}

	protected abstract void doWork(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime) throws Exception;

	protected abstract WorkEvent getWorkEvent(Intent intent, int requestType);

	protected String getTitleForRT(Intent intent, int requestType) {
		return getClass().getSimpleName() + " request type " + requestType;
	}

	protected void needExecute(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime, boolean bypassChecks) throws NeedExecuteException {
	}

	protected String getPrefsSuffix(Intent intent, int requestType) {
		return "";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int rt = intent.getIntExtra(EXTRA_REQUEST_TYPE, 0);
		long now = System.currentTimeMillis();
		String key = getClass().getName() + "_" + rt + "_" + getPrefsSuffix(intent, rt);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		long lastWorkTime = prefs.getLong(key, 0);
		String title = getTitleForRT(intent, rt);
		try {
			needExecute(intent, rt, now, lastWorkTime, intent.getBooleanExtra(EXTRA_FORCE, false));
		} catch (NeedExecuteException e) {
			Log.i(TAG, title + " Skipped: " + e.getMessage());
			return;
		}
		Log.i(TAG, title + " Started.");
		post(getWorkEvent(intent, rt), WorkEvent.STATUS_STARTED, null);
		Exception error = null;
		try {
			doWork(intent, rt, now, lastWorkTime);
			prefs.edit().putLong(key, now).commit();
			Log.i(TAG, title + " Succeeded.");
		} catch (Exception e) {
			error = e;
			Log.e(TAG, title + " Failed.", e);
		}
		// A new instance, so the started one is not changed before it is delivered.
		post(getWorkEvent(intent, rt), error == null ? WorkEvent.STATUS_SUCCEEDED : WorkEvent.STATUS_FAILED, error);
	}

	private void post(WorkEvent event, int status, Exception exception) {
		if (event != null) {
			event.status = status;
			event.exception = exception;
			WorkEvents.getDefault().put(event);
			EventBus.getDefault().post(event);
		}
	}
}
