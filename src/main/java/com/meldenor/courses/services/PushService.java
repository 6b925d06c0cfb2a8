/*
 * Pushes locally recorded learning commits to the server in one batch and then marks them synced.
 * doWork sends RT_PUSH_DATA to rtPushData, getWorkEvent supplies the event for that type and
 * getTitleForRT its title. The commits table's sync state works as a three-step flag. Rows move
 * from not synced to in progress before the push, and from in progress to synced after it. Rows
 * inserted during a push keep their not synced state and wait for the next run.
 */
package com.meldenor.courses.services;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.anddev.events.WorkEvent;
import com.meldenor.client.QClient;
import com.meldenor.courses.db.Tables;
import com.meldenor.courses.providers.CommitsProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends AbstractService {

	// request types start

	public static final int RT_PUSH_DATA 				= 1;

	// request types end

	// -------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void doWork(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime) throws Exception {
		// Unknown request types do nothing here.
		switch (requestType) {
		case RT_PUSH_DATA:
			rtPushData(intent);
			break;
		default:
			break;
		}
	}


	@Override
	protected WorkEvent getWorkEvent(Intent intent, int requestType) {
		// Stays null for any type other than RT_PUSH_DATA.
		WorkEvent workEvent = null;
		switch (requestType) {
		case RT_PUSH_DATA:
			workEvent = new Events.PushDataEvent();
			break;
		}
		return workEvent;
	}

	@Override
	protected String getTitleForRT(Intent intent, int requestType) {
		String title = "";
		switch (requestType) {
		case RT_PUSH_DATA:
			title = "Pushing commits to server.";
			break;
		default:
			title = super.getTitleForRT(intent, requestType);
			break;
		}
		return title;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	protected void rtPushData(Intent intent) throws Exception {
		// set all commits with commits_sync_state == 0 to 1, so we'll push only those set to 1. 0 may have been added while we're pushing
		ContentValues values = new ContentValues();
		values.put("commits_sync_state", Tables.SyncState.IN_PROGRESS);
		// Rows already in progress are selected again, so commits left in that state by an earlier
		// push that threw are retried along with the new ones. The number of rows changed decides
		// whether any work is done.
		int updated = getContentResolver().update(CommitsProvider.uriUpdateCommits(getApplicationContext()), values, "commits_sync_state=? or commits_sync_state=?", new String[] {String.valueOf(Tables.SyncState.NOT_SYNCED), String.valueOf(Tables.SyncState.IN_PROGRESS)});
		// With zero rows changed there is nothing to send, so the query, the push and the final
		// update are all skipped.
		if (updated != 0) {
			Cursor cursorCommits = null;
			try {
				cursorCommits = getContentResolver().query(CommitsProvider.uriCommits(getApplicationContext()), null, "commits_sync_state=?", new String[] {String.valueOf(Tables.SyncState.IN_PROGRESS)}, null);
				if (cursorCommits != null && cursorCommits.moveToFirst()) {
					int commitsServerId = cursorCommits.getColumnIndex("commits_server_id");
					int commitsAction = cursorCommits.getColumnIndex("commits_action");
					int commitsQuestionServerId = cursorCommits.getColumnIndex("commits_question_server_id");
					int commitsChoicesServerIds = cursorCommits.getColumnIndex("commits_choices_server_ids");
					int commitsTopicServerId = cursorCommits.getColumnIndex("commits_topic_server_id");
					int commitsTotalTime = cursorCommits.getColumnIndex("commits_total_time");
					int commitsExplanationTime = cursorCommits.getColumnIndex("commits_time_explanation");
					int commitsSessionKey = cursorCommits.getColumnIndex("commits_session");
					JSONObject jsonData = new JSONObject();
					JSONArray jsonCommits = new JSONArray();
					JSONArray jsonChoiceIds;
					// Each row becomes one object holding uuid, action and a params object whose
					// keys depend on the action.
					do {
						JSONObject jsonCommit = new JSONObject();
						jsonCommit.put("uuid", cursorCommits.getString(commitsServerId));
						String action = cursorCommits.getString(commitsAction);
						jsonCommit.put("action", action);
						JSONObject jsonParams = new JSONObject();
						if (action.equals("question_answered")) {
							jsonParams.put("question_id", cursorCommits.getString(commitsQuestionServerId));
							// Choice ids are stored as one comma-separated string, so "a,b"
							// becomes the JSON array ["a","b"].
							String[] choiceIds = cursorCommits.getString(commitsChoicesServerIds).split(",");
							jsonChoiceIds = new JSONArray();
							for (String choiceId : choiceIds) {
								jsonChoiceIds.put(choiceId);
							}
							jsonParams.put("answer_ids", jsonChoiceIds);
							jsonParams.put("session_key", cursorCommits.getString(commitsSessionKey));
							// Integer division by 1000 drops the remainder, so a stored 2500 is
							// sent as 2; the other time fields below are converted the same way.
							jsonParams.put("time", cursorCommits.getLong(commitsTotalTime) / 1000);
							jsonParams.put("explanation_time", cursorCommits.getLong(commitsExplanationTime) / 1000);
						} else if (action.equals("question_reviewed")) {
							jsonParams.put("question_id", cursorCommits.getString(commitsQuestionServerId));
							jsonParams.put("review_time", cursorCommits.getLong(commitsTotalTime) / 1000);
						} else if (action.equals("topic_lesson_viewed")) {
							jsonParams.put("topic_id", cursorCommits.getString(commitsTopicServerId));
							jsonParams.put("lesson_time", cursorCommits.getLong(commitsTotalTime) / 1000);
						} else {
							// Any action other than the three named ones lands here and sends only
							// the topic id and the session key.
							jsonParams.put("topic_id", cursorCommits.getString(commitsTopicServerId));
							jsonParams.put("session_key", cursorCommits.getString(commitsSessionKey));
						}
						jsonCommit.put("params", jsonParams);
						jsonCommits.put(jsonCommit);
					} while (cursorCommits.moveToNext());
					// All rows go out in a single request body of the form {"commits":[...]}.
					jsonData.put("commits", jsonCommits);
					// push commits
					QClient.getDefault(getApplicationContext()).pushCommits(jsonData.toString());
				}
			} finally {
				// The cursor is closed even when building or sending the JSON throws.
				if (cursorCommits != null && !cursorCommits.isClosed()) {
					cursorCommits.close();
				}
			}
			// when commits are pushed, update their state
			values.clear();
			// This runs only if the push returned without throwing. An exception leaves before
			// this update, so the rows stay in progress and are sent again next run. Only
			// in-progress rows are marked, so commits added during the push are never marked
			// synced without being sent.
			values.put("commits_sync_state", Tables.SyncState.SYNCED);
			getContentResolver().update(CommitsProvider.uriUpdateCommits(getApplicationContext()), values, "commits_sync_state=?", new String[] {String.valueOf(Tables.SyncState.IN_PROGRESS)});
		}
	}

}
