/*
 * Downloads one topic's contents and statistics and stores them through parsers, using conditional
 * requests keyed by stored etags. The intent carries the local course and topic ids. Each job
 * first reads the topic's server id and the matching etag from the courses provider, then calls
 * the client. A 200 response is parsed and stored, and a 304 is only logged. A content download
 * ends by requesting a stats download with the same force flag. needExecute allows stats requests
 * at most once an hour unless the checks are bypassed.
 */
package com.meldenor.courses.services;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.anddev.events.WorkEvent;
import com.anddev.services.WorkService;
import com.meldenor.client.QClient;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.parsers.TopicContentParser;
import com.meldenor.courses.parsers.TopicStatsParser;
import com.meldenor.courses.providers.CoursesProvider;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class TopicService extends AbstractService {

	// extras start

	public static final String EXTRA_COURSE_ID				= TopicService.class.getName() + ".EXTRA_COURSE_ID";
	public static final String EXTRA_TOPIC_ID				= TopicService.class.getName() + ".EXTRA_TOPIC_ID";

	// extras end

	// request types start

	public static final int RT_DOWNLOAD_TOPIC				= 1;
	public static final int RT_GET_TOPIC_STATS				= 2;

	// request types end

	// -------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected String getPrefsSuffix(Intent intent, int requestType) {
		String prefsSuffix = "";
		switch (requestType) {
		case RT_GET_TOPIC_STATS:
			// Stats requests use the topic id as suffix: topic 42 gives "42", and a missing extra
			// gives "0". Other types use the parent's suffix.
			prefsSuffix = String.valueOf(intent.getLongExtra(EXTRA_TOPIC_ID, 0));
			break;
		default:
			prefsSuffix = super.getPrefsSuffix(intent, requestType);
			break;
		}
		return prefsSuffix;
	}

	@Override
	protected void needExecute(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime, boolean bypassChecks) throws WorkService.NeedExecuteException {
		// The parent's checks run first and may throw before the hourly rule is tested.
		super.needExecute(intent, requestType, startTime, lastSuccessfulWorkTime, bypassChecks);
		// here are additional checks
		if (!bypassChecks) {
			switch (requestType) {
			case RT_GET_TOPIC_STATS:
				// only once an hour
				if (startTime - lastSuccessfulWorkTime < 1000 * 60 * 60) {
					throw new WorkService.NeedExecuteException("Topic stats were downloaded within 1 hour.");
				}
				break;
			}
		}
	}

	@Override
	protected void doWork(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime) throws Exception {
		switch (requestType) {
		case RT_DOWNLOAD_TOPIC:
			rtDownloadTopic(intent);
			break;
		case RT_GET_TOPIC_STATS:
			rtGetTopicStats(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected WorkEvent getWorkEvent(Intent intent, int requestType) {
		// Stays null for unknown request types.
		WorkEvent workEvent = null;
		switch (requestType) {
		case RT_DOWNLOAD_TOPIC:
			// Missing extras default to 0 in the event's ids.
			workEvent = new Events.DownloadTopicEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0), intent.getLongExtra(EXTRA_TOPIC_ID, 0));
			break;
		case RT_GET_TOPIC_STATS:
			workEvent = new Events.GetTopicStatsEvent(intent.getLongExtra(EXTRA_COURSE_ID, 0), intent.getLongExtra(EXTRA_TOPIC_ID, 0));
			break;
		}
		return workEvent;
	}

	@Override
	protected String getTitleForRT(Intent intent, int requestType) {
		String title = "";
		switch (requestType) {
		case RT_DOWNLOAD_TOPIC:
			title = "Downloading topic CONTENTS. ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0);
			break;
		case RT_GET_TOPIC_STATS:
			title = "Downloading topic STATS. ID: " + intent.getLongExtra(EXTRA_TOPIC_ID, 0);
			break;
		default:
			title = super.getTitleForRT(intent, requestType);
			break;
		}
		return title;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	protected void rtDownloadTopic(Intent intent) throws Exception {
		long courseId = intent.getLongExtra(EXTRA_COURSE_ID, 0);
		long topicId = intent.getLongExtra(EXTRA_TOPIC_ID, 0);
		// EXTRA_FORCE comes from the parent class. The same flag goes to the client and to the
		// chained stats request.
		boolean bypassChecks = intent.getBooleanExtra(EXTRA_FORCE, false);
		String topicServerId = null;
		String etag = null;

		Cursor cursorTopics = null;
		try {
			// The projection order fixes columns 0 and 1 read below.
			cursorTopics = getContentResolver().query(CoursesProvider.uriCourseTopic(getApplicationContext(), courseId, topicId), new String[] {"topics_server_id", "topics_etag"}, null, null, null);
			// If no row matches, the server id and etag stay null and are passed to the client as
			// null.
			if (cursorTopics != null && cursorTopics.moveToFirst()) {
				topicServerId = cursorTopics.getString(0);
				etag = cursorTopics.getString(1);
			}
		} finally {
			if (cursorTopics != null && !cursorTopics.isClosed()) {
				cursorTopics.close();
			}
		}

		// now download the topic itself
		Analytics.onTopicDownloadAttempted(this);
		// The stored etag lets the server answer 304 when the contents are unchanged.
		Client.MeldenorResponse response = QClient.getDefault(getApplicationContext()).getTopicContent(topicServerId, etag, true, bypassChecks);
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// The response's new etag goes to the parser together with the data, to be stored with
			// it.
			TopicContentParser parser = new TopicContentParser(courseId, topicId, response.getEtag());
			parser.parseAndStore(getApplicationContext(), new JSONObject(response.getResponseData()));
		} else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			Log.i(TAG, "Topic " + topicId + " (" + topicServerId + ") CONTENTS has not been modified and will not be downloaded.");
		}
		// Recorded for any response that returned without throwing, including 304 and other status
		// codes.
		Analytics.onTopicDownloaded(this);
		// download topic stats
		API.getTopicStats(getApplicationContext(), courseId, topicId, bypassChecks);
	}

	protected void rtGetTopicStats(Intent intent) throws Exception {
		long courseId = intent.getLongExtra(EXTRA_COURSE_ID, 0);
		long topicId = intent.getLongExtra(EXTRA_TOPIC_ID, 0);
		boolean bypassChecks = intent.getBooleanExtra(EXTRA_FORCE, false);
		String topicServerId = null;
		String etag = null;

		Cursor cursorTopics = null;
		try {
			// Stats use their own etag column, so content and stats versions are tracked
			// separately.
			cursorTopics = getContentResolver().query(CoursesProvider.uriCourseTopic(getApplicationContext(), courseId, topicId), new String[] {"topics_server_id", "topics_stats_etag"}, null, null, null);
			if (cursorTopics != null && cursorTopics.moveToFirst()) {
				topicServerId = cursorTopics.getString(0);
				etag = cursorTopics.getString(1);
			}
		} finally {
			if (cursorTopics != null && !cursorTopics.isClosed()) {
				cursorTopics.close();
			}
		}

		// now download the topic stats
		QClient client = QClient.getDefault(getApplicationContext());
		// Response codes other than 200 and 304 are neither stored nor logged.
		Client.MeldenorResponse response = client.getTopicStats(topicServerId, etag, bypassChecks);
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
			TopicStatsParser parser = new TopicStatsParser(courseId, topicId, response.getEtag());
			parser.parseAndStore(getApplicationContext(), new JSONObject(response.getResponseData()));
		} else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			Log.i(TAG, "Topic " + topicId + " (" + topicServerId + ") STATS has not been modified and will not be downloaded.");
		}
	}

}
