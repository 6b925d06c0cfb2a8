/*
 * Fetches a course list chosen by list type and stores it through CoursesParser, together with the
 * page number from the intent. Top, latest and purchased lists are requested conditionally with a
 * per-type ETag held on the default user, and they honour the force flag. Search sends the
 * URL-encoded term without an ETag, and any other type falls back to the plain course listing. A
 * 200 body is parsed as a JSON array along with the user's store country, while a 304 is only
 * logged.
 */
package com.meldenor.courses.services;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.anddev.events.WorkEvent;
import com.meldenor.client.QClient;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.Consts;
import com.meldenor.courses.parsers.CoursesParser;
import com.meldenor.courses.utils.User;

import org.json.JSONArray;

import java.net.HttpURLConnection;

public class CoursesService extends AbstractService {

	public static final int RT_GET_COURSES = 1;
	
	public static final String EXTRA_COURSES_LIST_TYPE = CoursesService.class.getName() + ".EXTRA_COURSES_LIST_TYPE";
	public static final String EXTRA_SEARCH_TERM = CoursesService.class.getName() + ".EXTRA_SEARCH_TERM";
	public static final String EXTRA_PAGE = CoursesService.class.getName() + ".EXTRA_PAGE";
	
	/**
	 * Only RT_GET_COURSES is handled.
	 */
	@Override
	protected void doWork(Intent i, int rt, long now, long lastWorkTime) throws Exception {
		switch (rt) {
		case RT_GET_COURSES:
			rtGetCourses(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Searches report the search term and other list types report the type, which is -1 if absent;
	 * other request types return null.
	 */
	@Override
	protected WorkEvent getWorkEvent(Intent i, int rt) {
		Events.GetCoursesEvent wev = null;
		
		switch (rt) {
		case RT_GET_COURSES:
			int type = i.getIntExtra(EXTRA_COURSES_LIST_TYPE, -1);
			
			// list type 4 is search
			if (type == Consts.CoursesListType.SEARCH) {
				wev = new Events.SearchCoursesEvent(i.getStringExtra(EXTRA_SEARCH_TERM));
			} else {
				wev = new Events.GetCoursesEvent(type);
			}
			break;
		default:
			break;
		}
		
		return wev;
	}

	/**
	 * A missing type shows as -1 with the label Unknown.
	 */
	@Override
	protected String getTitleForRT(Intent i, int rt) {
		String title = "";
		
		switch (rt) {
		case RT_GET_COURSES:
			int type = i.getIntExtra(EXTRA_COURSES_LIST_TYPE, -1);
			
			title = "Get courses. Type: " + type + " (";
			
			if (type == Consts.CoursesListType.LATEST) {
				title += "Latest";
			} else if (type == Consts.CoursesListType.PURCHASED) {
				title += "Purchased";
			} else if (type == Consts.CoursesListType.TOP) {
				title += "Top";
			} else if (type == Consts.CoursesListType.SEARCH) {
				title += "Search - " + i.getStringExtra(EXTRA_SEARCH_TERM);
			} else {
				title += "Unknown";
			}
			
			title += ")";
			
			break;
		default:
			title = super.getTitleForRT(i, rt);
			break;
		}
		return title;
	}
	
	/**
	 * With no type extra the value -1 reaches the default branch and the unfiltered listing. With
	 * no page extra the page is 0. force affects only the three ETag-based calls.
	 */
	protected void rtGetCourses(Intent i) throws Exception {
		boolean force = i.getBooleanExtra(EXTRA_FORCE, false);
		int type = i.getIntExtra(EXTRA_COURSES_LIST_TYPE, -1);
		int page = i.getIntExtra(EXTRA_PAGE, 0);

		Client.MeldenorResponse qResponse = null;

		// list types: 1 = top, 2 = latest, 3 = purchased, 4 = search
		switch (type) {
		case Consts.CoursesListType.TOP:
			qResponse = QClient.getDefault(getApplicationContext()).getCoursesTop(User.getDefaultUser(getApplicationContext()).getETagTopCourses(), force);
			break;
		case Consts.CoursesListType.LATEST:
			qResponse = QClient.getDefault(getApplicationContext()).getCoursesNew(User.getDefaultUser(getApplicationContext()).getETagLatestCourses(), force);
			break;
		case Consts.CoursesListType.PURCHASED:
			qResponse = QClient.getDefault(getApplicationContext()).getCoursesPurchased(User.getDefaultUser(getApplicationContext()).getETagPurchasedCourses(), force);
			break;
		case Consts.CoursesListType.SEARCH:
			// Uri.encode percent-escapes the term; for example, java basics becomes java%20basics.
			qResponse = QClient.getDefault(getApplicationContext()).getCoursesSearch(Uri.encode(i.getStringExtra(EXTRA_SEARCH_TERM)));
			break;
		default:
			qResponse = QClient.getDefault(getApplicationContext()).getCourses();
		}

		if (qResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// Only a 200 body is parsed, and the page number goes to the parser, not to the
			// request.
			CoursesParser coursesParser = new CoursesParser(page, type, User.getDefault(getApplicationContext()).getStoreCountry());
			coursesParser.parseAndStore(getApplicationContext(), new JSONArray(qResponse.getResponseData()));
		} else if (qResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			// Builds the same type label as getTitleForRT, for the log message.
			String courseType = "Courses (";

			if (type == Consts.CoursesListType.LATEST) {
				courseType += "Latest";
			} else if (type == Consts.CoursesListType.PURCHASED) {
				courseType += "Purchased";
			} else if (type == Consts.CoursesListType.TOP) {
				courseType += "Top";
			} else if (type == Consts.CoursesListType.SEARCH) {
				courseType += "Search - " + i.getStringExtra(EXTRA_SEARCH_TERM);
			} else {
				courseType += "Unknown";
			}

			courseType += ") has not been modified and will not be downloaded.";

			Log.i(TAG, courseType);
		}
	}
	
}
