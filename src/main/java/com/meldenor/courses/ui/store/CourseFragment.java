/*
 * Shows one course as a pager page. A CursorLoader on CoursesProvider.uriCourse reads the course
 * row, and bind fills the header, store stats and description views from it. The fragment also
 * tracks purchase, download and removal work for its course, keeping the stats view in its working
 * state while any of them runs. The course id comes from the arguments set by newInstance and is
 * read in onCreate before anything else uses it. bind sets isInstalled, which decides in
 * onPrepareOptionsMenu whether the remove item shows; that item sends the id to API.removeCourses.
 */
package com.meldenor.courses.ui.store;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.ViewPagerFragment;
import com.meldenor.courses.views.CourseHeaderView;
import com.meldenor.courses.views.CourseStoreStatsView;

public class CourseFragment extends ViewPagerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	
	/**
	 * Argument key written by newInstance and read back in onCreate.
	 */
	public static final String ARG_COURSE_ID = CourseFragment.class.getName() + ".ARG_COURSE_ID";
	
	
	private static final int LOADER_COURSE = 1;
	
	
	private CourseHeaderView courseHeader_V;
	private CourseStoreStatsView courseStoreStats_V;
	
	private TextView description_TV;
	
	
	private long courseId;
	
	/**
	 * False until the first bind, so the remove item stays hidden until the course row has loaded.
	 */
	private boolean isInstalled = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getArguments must be non-null, so the fragment has to be built through newInstance; the
		// id is read before super.onCreate so any override the base calls from there, such as
		// getEventsToTrack, sees the real id rather than 0.
		courseId = args.getLong(ARG_COURSE_ID);
		
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_course, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		courseHeader_V = (CourseHeaderView) view.findViewById(R.id.courseHeader_V);
		courseStoreStats_V = (CourseStoreStatsView) view.findViewById(R.id.courseStoreStats_V);
		
		description_TV = (TextView) view.findViewById(R.id.description_TV);
		
		// Started only after the view fields are found, since onLoadFinished writes to them.
		getLoaderManager().initLoader(LOADER_COURSE, null, this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.course, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Runs again after each invalidate from bind, so the item follows the latest isInstalled.
		menu.findItem(R.id.menu_remove).setVisible(isInstalled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_remove:
				// The id goes out as a one-element array; the outcome comes back as a
				// RemoveCoursesEvent whose removeIDs the handler below checks.
				API.removeCourses(getActivity(), new long[] {
					courseId				
				});
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		// Purchase and download events carry this courseId, while the remove event is built with
		// null ids; the handlers below filter incoming events by id themselves.
		WorkActivity.EventToTrack purchaseEvent = new WorkActivity.EventToTrack(new Events.PurchaseCourseEvent(courseId), true, false, false);
		
		WorkActivity.EventToTrack installEvent = new WorkActivity.EventToTrack(new Events.DownloadCourseEvent(courseId), true, false, false);
		
		WorkActivity.EventToTrack removeEvent = new WorkActivity.EventToTrack(new Events.RemoveCoursesEvent(null), true, false, false);
		
		return new WorkActivity.EventToTrack[] {
			purchaseEvent, installEvent, removeEvent	
		};
	}

	@Override
	protected void onWorkStarted(WorkEvent workEvent, boolean showRefreshAnimation) {
		super.onWorkStarted(workEvent, showRefreshAnimation);
		
		// Any of the three kinds marks the stats view busy; the event handlers pass on only events
		// for this page's course.
		if(workEvent instanceof Events.PurchaseCourseEvent || workEvent instanceof Events.DownloadCourseEvent || workEvent instanceof Events.RemoveCoursesEvent) {
			courseStoreStats_V.setWorking(true);
		}
	}

	@Override
	protected void onWorkFinished(WorkEvent workEvent, boolean hideRefreshAnimation) {
		super.onWorkFinished(workEvent, hideRefreshAnimation);
		
		if(workEvent instanceof Events.PurchaseCourseEvent || workEvent instanceof Events.DownloadCourseEvent || workEvent instanceof Events.RemoveCoursesEvent) {
			courseStoreStats_V.setWorking(false);
		}
	}

	private void bind(Cursor cursor) {
		// A null or empty cursor fails this check and nothing changes: the views and isInstalled
		// keep their last values.
		if(cursor!=null && cursor.moveToFirst()) {
			String iconURL = cursor.getString(cursor.getColumnIndex("courses_url_icon"));
			String title = cursor.getString(cursor.getColumnIndex("courses_title"));
			String author = cursor.getString(cursor.getColumnIndex("users_name"));
			
			double price = cursor.getDouble(cursor.getColumnIndex("courses_price"));
			
			String description = cursor.getString(cursor.getColumnIndex("courses_description"));
			
			int numberOfRates = cursor.getInt(cursor.getColumnIndex("courses_number_of_rates"));
			int numberOfDownloads = cursor.getInt(cursor.getColumnIndex("courses_number_of_downloads"));
			long date = cursor.getLong(cursor.getColumnIndex("courses_date"));
			float rate = cursor.getFloat(cursor.getColumnIndex("courses_rate"));
			// The flag is stored as an integer, and any nonzero value counts as true, so 1 gives
			// true and 0 gives false.
			boolean isPurchased = cursor.getInt(cursor.getColumnIndex("courses_is_purchased"))!=0;
			// Kept in a field because onPrepareOptionsMenu reads it later.
			isInstalled = cursor.getInt(cursor.getColumnIndex("courses_is_installed"))!=0;

			courseHeader_V.bind(iconURL, title, author);
			courseStoreStats_V.bind(rate, numberOfRates, numberOfDownloads, date, courseId, price, isPurchased, isInstalled);
			
			description_TV.setText(description);
			
			// the remove item depends on isInstalled
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		switch(id) {
			case LOADER_COURSE:
				// A one-row query for this id; users_name lies outside the courses columns, and
				// bind reads it as the author.
				uri = CoursesProvider.uriCourse(getActivity(), courseId);
				projection = new String[] {
					"courses._id",
					"courses_url_icon",
					"courses_title",
					"courses_description",
					"courses_number_of_rates",
					"courses_date",
					"courses_number_of_downloads",
					"courses_price",
					"courses_rate",
					"courses_is_installed",
					"courses_is_purchased",
					"users_name"
				};
				break;
		}
		
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Called for the first load and again whenever the loader delivers new data, so the page
		// follows later changes to the row.
		bind(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void onEventMainThread(Events.PurchaseCourseEvent event) {
		// Events for other courses are ignored, so only this page's course drives its working
		// state.
		if(event.courseId==courseId) {
			onWorkEvent(event);
		}
	}
	
	public void onEventMainThread(Events.DownloadCourseEvent event) {
		if(event.courseId==courseId) {
			onWorkEvent(event);
		}
	}
	
	public void onEventMainThread(Events.RemoveCoursesEvent event) {
		// A removal can cover several ids; the loop passes the event on once if this course is
		// among them, so for ids {3, 7} the page for course 7 matches at the second element.
		for(long id : event.removeIDs) {
			if(id==courseId) {
				onWorkEvent(event);
				break;
			}
		}
	}
	
	
	/**
	 * Fragment arguments survive recreation, which is why the id travels in a Bundle rather than
	 * through a constructor.
	 */
	public static CourseFragment newInstance(long courseId) {
		Bundle args = new Bundle();
		args.putLong(ARG_COURSE_ID, courseId);
		
		CourseFragment f = new CourseFragment();
		f.setArguments(args);
		
		return f;
	}
	
}
