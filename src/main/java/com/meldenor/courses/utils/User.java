/*
 * Extends QUser with one shared instance holding the current course id and three stored strings,
 * all read from the Prefs keys by refreshUser. refresh and clearData run the superclass step first
 * and then reload these fields, so the getters match the stored values after either call.
 * setCurrentCourseId updates the field and the preference together, then posts an AppUserEvent on
 * the default EventBus.
 */
package com.meldenor.courses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.anddev.events.WorkEvent;
import com.meldenor.client.QUser;
import com.meldenor.courses.services.Events;

import de.greenrobot.event.EventBus;

public class User extends QUser {
	
	private long currentCourseId;
	private String etagTopCourses;
	private String etagLatestCourses;
	private String etagPurchasedCourses;
	
	public static class CourseSelectedEvent {
		public final long courseId;
		public CourseSelectedEvent(long courseId) {
			this.courseId = courseId;
		}
	}

	public static QUser getDefault(Context context) {
		return getDefaultUser(context);
	}
	
	public static User getDefaultUser(Context context) {
		// instance is shared with QUser. If it is unset or a plain QUser, it is replaced by a User
		// so that the cast below holds.
		if(instance == null || !(instance instanceof User)) instance = new User(context);
		return (User) instance;
	}

	protected User(Context context) {
		super(context);
	}
	
	@Override
	public void refresh(Context context) {
		super.refresh(context);
		refreshUser(context);
	}

	@Override
	public void clearData(Context context) {
		super.clearData(context);
		// Only the course id key is removed. refreshUser then reads it back as 0, while the three
		// strings keep whatever is stored.
		Prefs.getPrefs(context).edit().remove(Prefs.User.CURRENT_COURSE_ID).commit();
		refreshUser(context);
	}

	public void setCurrentCourseId(Context context, long id) {
		currentCourseId = id;
		// commit writes synchronously, so the value is saved before the event is posted.
		Prefs.getPrefs(context).edit().putLong(Prefs.User.CURRENT_COURSE_ID, id).commit();
		// Broadcast an event so that any screen can react to the course selection
		Events.AppUserEvent evtUser = new Events.AppUserEvent();
		// status 3: course selected
		evtUser.status = WorkEvent.STATUS_SUCCEEDED;
		EventBus.getDefault().post(evtUser);
	}

	public long getCurrentCourseId() {
		return currentCourseId;
	}

	public String getETagTopCourses() {
		return etagTopCourses;
	}

	public String getETagLatestCourses() {
		return etagLatestCourses;
	}

	public String getETagPurchasedCourses() {
		return etagPurchasedCourses;
	}

	public void refreshUser(Context context) {
		SharedPreferences prefs = Prefs.getPrefs(context);
		// Each field falls back to its Prefs default when its key is absent: 0 for the id, null
		// for the strings.
		currentCourseId = prefs.getLong(Prefs.User.CURRENT_COURSE_ID, Prefs.User.CURRENT_COURSE_ID_D);
		etagTopCourses = prefs.getString(Prefs.User.ETAG_TOP_COURSES, Prefs.User.ETAG_TOP_COURSES_D);
		etagLatestCourses = prefs.getString(Prefs.User.ETAG_LATEST_COURSES, Prefs.User.ETAG_LATEST_COURSES_D);
		etagPurchasedCourses = prefs.getString(Prefs.User.ETAG_PURCHASED_COURSES, Prefs.User.ETAG_PURCHASED_COURSES_D);
	}
	
}
