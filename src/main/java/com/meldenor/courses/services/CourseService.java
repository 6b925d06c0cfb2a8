/*
 * Runs per-course background requests on the work service: marking a course purchased, downloading
 * its contents and fetching its usage, each for the course id in EXTRA_COURSE_ID. Contents and
 * usage are fetched conditionally, using an ETag read from the course row through the content
 * provider. A 200 response is parsed and stored with the response's ETag, while a 304 is only
 * logged. A purchase marks the row locally, downloads the contents in the same thread and then
 * posts a notification. A download ends by asking for usage too, and automatic downloads and usage
 * fetches are refused within an hour of the last one.
 */
package com.meldenor.courses.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.anddev.events.WorkEvent;
import com.anddev.services.WorkService;
import com.meldenor.client.QClient;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.parsers.CourseContentParser;
import com.meldenor.courses.parsers.CourseUsageParser;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.topics.TopicsActivity;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CourseService extends AbstractService {

	public static final String EXTRA_COURSE_ID = CourseService.class.getName() + ".EXTRA_COURSE_ID";

	public static final int RT_PURCHASE_COURSE = 1;
	public static final int RT_DOWNLOAD_COURSE = 2;
	public static final int RT_GET_COURSE_USAGE = 3;

	/**
	 * For download and usage requests the suffix is the course id as text, so different courses
	 * give different suffixes; for example, course 42 gives "42" and a missing extra gives "0".
	 */
	@Override
	protected String getPrefsSuffix(Intent i, int requestType) {
		String suffix = "";
		switch (requestType) {
		case RT_DOWNLOAD_COURSE:
		case RT_GET_COURSE_USAGE:
			suffix = String.valueOf(i.getLongExtra(EXTRA_COURSE_ID, 0L));
			break;
		default:
			suffix = super.getPrefsSuffix(i, requestType);
			break;
		}
		return suffix;
	}

	/**
	 * The base checks run first and can already reject the request. The hour limit applies only to
	 * non-manual requests. Example: last work 30 minutes ago is 1,800,000 ms, which is below
	 * HOUR_IN_MILLIS (3,600,000), so the request throws; after 90 minutes it runs.
	 */
	@Override
	protected void needExecute(Intent i, int requestType, long now, long lastWorkTime, boolean isManual) throws WorkService.NeedExecuteException {
		super.needExecute(i, requestType, now, lastWorkTime, isManual);

		if (!isManual) {
			switch (requestType) {
			case RT_DOWNLOAD_COURSE:
				// don't allow to download course contents if it downloaded less than 1 hour ago.
				if ((now - lastWorkTime) < DateUtils.HOUR_IN_MILLIS) {
					throw new WorkService.NeedExecuteException("Course contents were downloaded within 1 hour.");
				}
				break;
			case RT_GET_COURSE_USAGE:
				// don't allow to get course usage if it downloaded less than 1 hour ago.
				if ((now - lastWorkTime) < DateUtils.HOUR_IN_MILLIS) {
					throw new WorkService.NeedExecuteException("Course usage was downloaded within 1 hour.");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unknown request types do nothing.
	 */
	@Override
	protected void doWork(Intent i, int rt, long now, long lastWorkTime) throws Exception {
		switch (rt) {
		case RT_PURCHASE_COURSE:
			rtPurchaseCourse(i);
			break;
		case RT_DOWNLOAD_COURSE:
			rtDownloadCourse(i);
			break;
		case RT_GET_COURSE_USAGE:
			rtGetCourseUsage(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Each event carries the course id, which is 0 if the extra is absent; unknown request types
	 * return null.
	 */
	@Override
	protected WorkEvent getWorkEvent(Intent i, int rt) {
		Events.CourseEvent wev = null;

		switch (rt) {
		case RT_PURCHASE_COURSE:
			wev = new Events.PurchaseCourseEvent(i.getLongExtra(EXTRA_COURSE_ID, 0L));
			break;
		case RT_DOWNLOAD_COURSE:
			wev = new Events.DownloadCourseEvent(i.getLongExtra(EXTRA_COURSE_ID, 0L));
			break;
		case RT_GET_COURSE_USAGE:
			wev = new Events.GetCourseUsageEvent(i.getLongExtra(EXTRA_COURSE_ID, 0L));
			break;
		default:
			break;
		}

		return wev;
	}

	@Override
	protected String getTitleForRT(Intent i, int rt) {
		String title = "";
		switch (rt) {
		case RT_PURCHASE_COURSE:
			title = "Purchase course. ID: " + i.getLongExtra(EXTRA_COURSE_ID, 0L);
			break;
		case RT_DOWNLOAD_COURSE:
			title = "Download course CONTENTS. ID: " + i.getLongExtra(EXTRA_COURSE_ID, 0L);
			break;
		case RT_GET_COURSE_USAGE:
			title = "Get course USAGE. ID: " + i.getLongExtra(EXTRA_COURSE_ID, 0L);
			break;
		default:
			title = super.getTitleForRT(i, rt);
			break;
		}
		return title;
	}

	/**
	 * If the course row is missing, serverId and title stay null and a price of 0.0 reaches
	 * analytics. The purchase is recorded only locally, through bulkInsert with _id and the flag,
	 * before the contents are downloaded in this thread. If the download throws, the notification
	 * is never shown.
	 */
	protected void rtPurchaseCourse(Intent i) throws Exception {
		long courseId = i.getLongExtra(EXTRA_COURSE_ID, 0L);

		// get course information
		String serverId = null;
		String title = null;
		double price = 0.0D;

		Cursor cursor = null;

		try {
			cursor = getContentResolver().query(
					CoursesProvider.uriCourse(getApplicationContext(), courseId), 
					new String[] { "courses_server_id", "courses_title", "courses_price" }, 
					null, 
					null,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				serverId = cursor.getString(0);
				title = cursor.getString(1);
				price = cursor.getDouble(2);
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Analytics.onStoreCoursePurchaseAttempted(this, price);

		// mark the course as purchased locally
		ContentValues values = new ContentValues();
		values.put("_id", courseId);
		values.put("courses_is_purchased", true);

		getContentResolver().bulkInsert(
				CoursesProvider.uriBulkCourses(getApplicationContext()), 
				new ContentValues[] { values });

		Analytics.onStoreCoursePurchased(this, price);

		// Reuses the same intent, so its course id and force flag drive the download.
		rtDownloadCourse(i);

		showNotificationCourseDownloaded(courseId, serverId, title);
	}
	
	/**
	 * Does nothing for a course id of 0 or less, so in that case no analytics event fires and no
	 * usage request is made. Response codes other than 200 and 304 are neither parsed nor logged,
	 * but onCourseDownloaded still fires and usage is still requested.
	 */
	protected void rtDownloadCourse(Intent i) throws Exception {
		boolean force = i.getBooleanExtra(EXTRA_FORCE, false);
		long courseId = i.getLongExtra(EXTRA_COURSE_ID, 0L);

		if (courseId > 0L) {
			Cursor cursor = null;
			
			String serverId = null;
			String eTag = null;

			try {
				cursor = getContentResolver().query(
						CoursesProvider.uriCourse(getApplicationContext(), courseId), 
						new String[] { "courses_server_id", "courses_etag" }, 
						null, 
						null,
						null);

				if (cursor != null && cursor.moveToFirst()) {
					serverId = cursor.getString(0);
					eTag = cursor.getString(1);
				}
				
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			
			Analytics.onCourseDownloadAttempted(this);

			// serverId and eTag are null when no course row was found; force is passed straight to
			// the client.
			Client.MeldenorResponse response = QClient.getDefault(getApplicationContext()).getCourseContent(serverId, eTag, true, force);

			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The parser receives the ETag from this response, not the one read from the row.
				new CourseContentParser(courseId, response.getEtag()).parseAndStore(getApplicationContext(), new JSONObject(response.getResponseData()));
			} else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Log.i(TAG, "Course " + courseId + " (" + serverId + ") CONTENTS has not been modified and will not be downloaded.");
			}

			Analytics.onCourseDownloaded(this);
			
			// let's try to get course usage as well
			API.getCourseUsage(getApplicationContext(), courseId, force);
		}
	}

	/**
	 * Same flow as the contents download, but it reads courses_usage_etag, an ETag kept separately
	 * from the contents one, and reports no analytics.
	 */
	protected void rtGetCourseUsage(Intent i) throws Exception {
		boolean force = i.getBooleanExtra(EXTRA_FORCE, false);
		long courseId = i.getLongExtra(EXTRA_COURSE_ID, 0L);

		if (courseId > 0L) {
			Cursor cursor = null;
			
			String serverId = null;
			String eTag = null;

			try {
				cursor = getContentResolver().query(
						CoursesProvider.uriCourse(getApplicationContext(), courseId), 
						new String[] { "courses_server_id", "courses_usage_etag" }, 
						null, 
						null,
						null);

				if (cursor != null && cursor.moveToFirst()) {
					serverId = cursor.getString(0);
					eTag = cursor.getString(1);
				}
				
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			
			Client.MeldenorResponse response = QClient.getDefault(getApplicationContext()).getCourseUsage(serverId, eTag, force);

			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				new CourseUsageParser(courseId, response.getEtag()).parseAndStore(getApplicationContext(), new JSONObject(response.getResponseData()));
			} else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Log.i(TAG, "Course " + courseId + " (" + serverId + ") USAGE has not been modified and will not be downloaded.");
			}
		}
	}
	
	/**
	 * Notifications are keyed by tag with id 0, so there is one per server id. A second purchase
	 * of the same course replaces its notification, and courses without a server id share the
	 * fallback tag.
	 */
	private void showNotificationCourseDownloaded(long courseId, String serverId, String title) {
		String tag = TextUtils.isEmpty(serverId) ? "doesntmatter" : serverId;
		title = TextUtils.isEmpty(title) ? "Course" : title;
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(getString(R.string.downloaded_successfully));

		Intent i = TopicsActivity.getStartTopicsIntent(getApplicationContext(), courseId);
		// Using the course id as the request code gives each course its own pending intent;
		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 
				(int) courseId, 
				i, 
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		builder.setContentIntent(resultPendingIntent);
		builder.setAutoCancel(true);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(tag, 0, builder.build());
	}

}
