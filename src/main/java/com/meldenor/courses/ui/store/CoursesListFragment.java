/*
 * Shows one filtered, sorted list of courses read from the content provider, where an integer list
 * type from the fragment arguments picks the filter. onViewCreated connects the list, its empty
 * view and the adapter, then starts a cursor loader; onCreateLoader builds the query from the list
 * type, and each loaded cursor is swapped into the adapter. Course-fetch and search work events
 * switch the empty view's loading state, and a GetCoursesEvent is passed on only when its list
 * type equals this fragment's. Tapping a row opens that course together with the list type.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.CoursesAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.ViewPagerFragment;
import com.meldenor.courses.views.ListEmptyView;

public class CoursesListFragment extends ViewPagerFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	/**
	 * Loader id; it is the only id onCreateLoader builds a query for.
	 */
	private static final int LOADER_COURSES = 1;

	private static final String ARG_COURSES_LIST_TYPE = "ARG_COURSES_LIST_TYPE";

	/**
	 * Read from the arguments in onCreate. It picks the query filter in onCreateLoader, the
	 * GetCoursesEvent that is tracked, and which bus events this fragment accepts. Values 1 to 4
	 * select a filter; any other value loads every row.
	 */
	private int coursesListType;

	private ListEmptyView listEmpty_V;

	private CoursesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the type is set before any base-class setup that may call
		// getEventsToTrack. The arguments exist only when the fragment is built through
		// newInstance.
		coursesListType = getArguments().getInt(ARG_COURSES_LIST_TYPE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_courses_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listEmpty_V = (ListEmptyView) view.findViewById(R.id.listEmpty_V);
		ListView list_V = (ListView) view.findViewById(R.id.list_V);
		adapter = new CoursesAdapter(getActivity());
		listEmpty_V.setDefaultViews();
		list_V.setAdapter(adapter);
		// The empty view shows while the adapter has no rows, and its loading flag is switched by
		// onWorkStarted and onWorkFinished below.
		list_V.setEmptyView(listEmpty_V);
		list_V.setOnItemClickListener(this);
		// The adapter is also the recycler listener, so it is told when a row view scrolls off and
		// is kept for reuse.
		list_V.setRecyclerListener(adapter);
		// initLoader reconnects to an existing loader with this id after recreation instead of
		// running the query again.
		getLoaderManager().initLoader(LOADER_COURSES, null, this);
	}

	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		// The course fetch is tracked with this fragment's own list type. The search event is
		// built with a null argument and tracked with the same flags.
		WorkActivity.EventToTrack getCoursesEvent = new WorkActivity.EventToTrack(new Events.GetCoursesEvent(coursesListType), true, false, false);
		WorkActivity.EventToTrack searchCoursesEvent = new WorkActivity.EventToTrack(new Events.SearchCoursesEvent(null), true, false, false);
		return new WorkActivity.EventToTrack[] {getCoursesEvent, searchCoursesEvent};
	}

	@Override
	protected void onWorkStarted(WorkEvent workEvent, boolean isRealEvent) {
		super.onWorkStarted(workEvent, isRealEvent);
		// Only these two kinds of work change the empty view; any other work goes to the base
		// class only.
		if (workEvent instanceof Events.GetCoursesEvent || workEvent instanceof Events.SearchCoursesEvent) {
			listEmpty_V.setIsLoading(true);
		}
	}

	@Override
	protected void onWorkFinished(WorkEvent workEvent, boolean isRealEvent) {
		super.onWorkFinished(workEvent, isRealEvent);
		if (workEvent instanceof Events.GetCoursesEvent || workEvent instanceof Events.SearchCoursesEvent) {
			listEmpty_V.setIsLoading(false);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		switch (id) {
			case LOADER_COURSES:
				uri = CoursesProvider.uriCourses(getActivity());
				projection = new String[]{
						"courses._id",
						"courses_url_icon",
						"courses_title",
						"courses_number_of_downloads",
						"courses_price",
						"courses_rate",
						"courses_is_installed",
						"courses_is_purchased"
				};
				// Each list type fixes a filter and an order. A type not listed here leaves
				// selection and sort null, so every course row is loaded in provider order.
				switch (coursesListType) {
					// Example: type 4 selects "courses_is_search=?" with the argument "1", so only
					// rows marked as search results load, sorted by title.
					case 4:
						selection = "courses_is_search=?";
						selectionArgs = new String[] {"1"};
						sortOrder = "courses_title";
						break;
					case 2:
						selection = "courses_is_latest=?";
						selectionArgs = new String[] {"1"};
						// The latest list is ordered newest first by courses_date.
						sortOrder = "courses_date desc";
						break;
					case 3:
						selection = "courses_is_purchased=?";
						selectionArgs = new String[] {"1"};
						sortOrder = "courses_title";
						break;
					case 1:
						selection = "courses_is_top=?";
						selectionArgs = new String[] {"1"};
						sortOrder = "courses_order";
						break;
				}
				break;
		}
		return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// CursorLoader delivers a fresh cursor whenever the queried data changes, so this can run
		// many times while the fragment lives.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader releases it, so the list stops reading from a
		// cursor that is about to be closed.
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// id is the row id the adapter reports for the tapped item. The list type goes along so
		// the course screen knows which list it was opened from.
		CourseActivity.startCourse(getActivity(), id, coursesListType);
	}

	public void onEventMainThread(Events.GetCoursesEvent event) {
		//work only with my event
		if (event.coursesListType == coursesListType) {
			// Without this check, every list fragment in the pager would show loading for a fetch
			// meant for only one of them.
			onWorkEvent(event);
		}
	}

	public void onEventMainThread(Events.SearchCoursesEvent event) {
		// Search events are not filtered, so every instance reacts to any search.
		onWorkEvent(event);
	}

	/**
	 * The list type is stored in the arguments so that it is restored when the system recreates
	 * the fragment; a constructor argument would be lost.
	 */
	public static CoursesListFragment newInstance(int coursesListType) {
		Bundle args = new Bundle();
		args.putInt(ARG_COURSES_LIST_TYPE, coursesListType);
		CoursesListFragment f = new CoursesListFragment();
		f.setArguments(args);
		return f;
	}

}
