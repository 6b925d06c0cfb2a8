/*
 * Runs local course work for AbstractService, handling a single request type that removes courses.
 * doWork dispatches on the request type, getWorkEvent builds the matching RemoveCoursesEvent from
 * the same intent extra, and getTitleForRT names the request. Removal flags every listed course as
 * uninstalled, removed and unsynced in one bulk call, moves the user's current course elsewhere if
 * it was among them, then notifies observers of the course list.
 */
package com.meldenor.courses.services;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.anddev.events.WorkEvent;
import com.meldenor.courses.db.Tables;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.utils.User;

public class LocalCoursesService extends AbstractService {
	
	/**
	 * Extra key for the long array of course ids, prefixed with the class name to keep it distinct
	 * from other extras.
	 */
	public static final String EXTRA_COURSE_IDS = LocalCoursesService.class.getName() + ".EXTRA_COURSE_IDS";
	
	public static final int
		RT_REMOVE_COURSES = 1;

	@Override
	protected void doWork(Intent intent, int requestType, long startTime, long lastSuccessfulWorkTime) throws Exception {
		// Other request types fall through and do nothing.
		switch (requestType) {
		case RT_REMOVE_COURSES: rtRemoveCourses(intent); break;
		}
	}

	@Override
	protected WorkEvent getWorkEvent(Intent intent, int requestType) {
		// Stays null for any request type other than RT_REMOVE_COURSES.
		WorkEvent workEvent = null;
		switch (requestType) {
		case RT_REMOVE_COURSES:
			workEvent = new Events.RemoveCoursesEvent(intent.getLongArrayExtra(EXTRA_COURSE_IDS));
			break;
		}
		return workEvent;
	}

	@Override
	protected String getTitleForRT(Intent intent, int requestType) {
		String title = null;
		switch (requestType) {
		case RT_REMOVE_COURSES:
			title = "Remove courses.";
			break;
		default:
			title = super.getTitleForRT(intent, requestType);
			break;
		}
		return title;
	}

	protected void rtRemoveCourses(Intent intent) throws Exception {
		// getLongArrayExtra returns null when the extra is missing, which would throw at
		// courseIDs.length below.
		long[] courseIDs = intent.getLongArrayExtra(EXTRA_COURSE_IDS);
		ContentValues[] cvs = new ContentValues[courseIDs.length];
		int index = 0;
		boolean needUpdateCurrentCourseId = false;
		// Read once before the loop so each id can be compared with the current course.
		long currentCourseId = User.getDefaultUser(getApplicationContext()).getCurrentCourseId();
		for (long id : courseIDs) {
			ContentValues cv = new ContentValues();
			cv.put("_id", id);
			cv.put("courses_is_installed", false);
			cv.put("courses_is_removed", true);
			cv.put("courses_sync_state", Tables.SyncState.NOT_SYNCED);
			cvs[index++] = cv;
			if (id == currentCourseId) {
				needUpdateCurrentCourseId = true;
			}
		}
		// All rows go to the provider's bulk courses URI in one call.
		getContentResolver().bulkInsert(CoursesProvider.uriBulkCourses(getApplicationContext()), cvs);
		if (needUpdateCurrentCourseId) {
			Cursor c = null;
			try {
				// Arguments 1 and 0 select purchased courses not flagged removed; the courses just
				// flagged are excluded because this runs after the bulk call.
				c = getApplicationContext().getContentResolver().query(
					CoursesProvider.uriCourses(getApplicationContext()),
					new String[] { "courses._id" },
					"courses_is_purchased=? and courses_is_removed =?",
					new String[] { "1", "0" },
					// first remaining purchased course by title
					"courses_title limit 1");
				if (c != null && c.moveToFirst()) {
					User.getDefaultUser(getApplicationContext()).setCurrentCourseId(getApplicationContext(), c.getLong(0));
				} else {
					// No purchased course is left, so the current course id becomes 0.
					User.getDefaultUser(getApplicationContext()).setCurrentCourseId(getApplicationContext(), 0);
				}
			} catch (Exception e) {
				// A failed query also resets the current course to 0.
				User.getDefaultUser(getApplicationContext()).setCurrentCourseId(getApplicationContext(), 0);
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		// Sent after all updates so observers of the course list reload.
		getContentResolver().notifyChange(CoursesProvider.uriCourses(getApplicationContext()), null);
	}

}
