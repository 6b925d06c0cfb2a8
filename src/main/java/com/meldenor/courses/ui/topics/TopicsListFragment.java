/*
 * Shows the current course's topics, ordered by module, loaded through a CursorLoader from the
 * courses content provider. Rows reach the UI through onLoadFinished and bindTopics, which passes
 * per-topic percentages to courseStats_V and hands the cursor to the adapter. The courseId and the
 * search query are shared state that onCreateLoader reads, so every change to either is followed
 * by restartLoader. The ids of expanded modules survive recreation through the saved-state bundle.
 * A list click either toggles a module section or opens a topic.
 */
package com.meldenor.courses.ui.topics;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.anddev.WorkActivity;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.TopicsAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.CourseStatsViewV2;
import com.meldenor.courses.views.TopicsListEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsListFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Bundle key for a long[] holding the ids of the modules that are expanded.
	 */
	private static final String STATE_EXPANDED_MODULES = "STATE_EXPANDED_MODULES";
	
	private static final int LOADER_TOPICS = 1;

	/**
	 * Read from the default user in onCreate and again after a successful AppUserEvent; it sets
	 * the loader URI, the tracked download event and the topic that gets launched.
	 */
	private long courseId;
	/**
	 * Null or empty means no filter; any other value adds a title LIKE condition to the query.
	 */
	private String query = null;
	
	private ListView list_V;	
	private TopicsListEmptyView listEmpty_V;
	private CourseStatsViewV2 courseStats_V;
	
	private TopicsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		User user = User.getDefaultUser(getActivity());
		courseId = user.getCurrentCourseId();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topics_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listEmpty_V = (TopicsListEmptyView) view.findViewById(R.id.listEmpty_V);
		list_V = (ListView) view.findViewById(R.id.list_V);
		
		// Inflated from its own layout with no parent, and only the courseStats_V child is kept.
		courseStats_V = (CourseStatsViewV2) LayoutInflater.from(getActivity()).inflate(R.layout.v_course_stats, null).findViewById(R.id.courseStats_V);
		
		// footer view adding empty space below the last item
		View footer_V = new LinearLayout(getActivity());
		// The footer height comes from the space_large dimension; list children need
		// AbsListView.LayoutParams.
		footer_V.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.space_large)));		
		
		adapter = new TopicsAdapter(getActivity());

		listEmpty_V.setFocusable(true);
		listEmpty_V.setFocusableInTouchMode(true);
		listEmpty_V.setClickable(true);
		// On older Android versions a footer must be added before setAdapter is called.
		list_V.addFooterView(footer_V);
		list_V.setAdapter(adapter);
		list_V.setEmptyView(listEmpty_V);
		list_V.setOnItemClickListener(this);
		
		// restore expanded modules
		if (savedInstanceState != null) {
			Map<Long, Boolean> expandedModules = new HashMap<Long, Boolean>();
			long[] expandedIDsArray = savedInstanceState.getLongArray(STATE_EXPANDED_MODULES);			
			// Each saved id is marked true, and ids missing from the array stay absent from the
			// map.
			for (long moduleId : expandedIDsArray) { expandedModules.put(moduleId, true); }		
			adapter.setExpandedModules(expandedModules);
		}
		
		// Reuses a loader that already exists with this id; otherwise onCreateLoader builds one.
		getLoaderManager().initLoader(LOADER_TOPICS, null, this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// update loading UI
		if (adapter.getCount() == 0) {
			User user = User.getDefaultUser(getActivity());
			listEmpty_V.updateViews(user.isLoggedInMeldenor(), user.getCurrentCourseId() > 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save expanded modules
		List<Long> expandedIDs = new ArrayList<Long>();
		Map<Long, Boolean> expandedModules = adapter.getExpandedModules();
		for (Long moduleId : expandedModules.keySet()) {
			// Only entries set to true are saved, so the map {3:true, 5:false} is stored as [3].
			if (expandedModules.get(moduleId)) { expandedIDs.add(moduleId); }
		}
		// Copied into a primitive array because Bundle stores long[].
		long[] expandedIDsArray = new long[expandedIDs.size()];
		for (int i=0; i<expandedIDs.size(); i++) { expandedIDsArray[i] = expandedIDs.get(i); }
		outState.putLongArray(STATE_EXPANDED_MODULES, expandedIDsArray);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Search is offered only while the adapter has rows.
		menu.findItem(R.id.menu_search).setVisible(adapter.getCount() > 0);
	}
	
	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		WorkActivity.EventToTrack installCourseEvent = new WorkActivity.EventToTrack(new Events.DownloadCourseEvent(courseId), true, false, false);
		WorkActivity.EventToTrack appUserEvent = new WorkActivity.EventToTrack(new Events.AppUserEvent(), true, false, true);
		return new WorkActivity.EventToTrack[]{installCourseEvent, appUserEvent};
	}
	
	public void setQuery(String query) {
		this.query = query;
		// While searching, the empty view is removed, so a search with no matches shows a blank
		// list instead of the empty-state view.
		if (TextUtils.isEmpty(query)) { list_V.setEmptyView(listEmpty_V); } else { list_V.setEmptyView(null); }
		adapter.setQuery(query);
		// Restarting drops the old loader, so onCreateLoader runs again with the new query.
		getLoaderManager().restartLoader(LOADER_TOPICS, null, this);
	}
	
	public int getTopicsCount() {
		return adapter.getCount();
	}
	
	/**
	 * For each row, collects three values in the order percent complete, correct percent, average
	 * correct percent; three topics give three arrays. A null or empty cursor skips the stats
	 * binding but is still passed to the adapter.
	 */
	private void bindTopics(Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			int iBestCorrectPercent = cursor.getColumnIndex("topics_percent_complete");
			int iCorrectPercent = cursor.getColumnIndex("topics_correct_percent");
			int iAvgCorrectPercent = cursor.getColumnIndex("topics_avg_correct_percent");
			
			List<int[]> itemList = new ArrayList<int[]>();				
			do { // iterate through all topics
				itemList.add(new int[] { cursor.getInt(iBestCorrectPercent), cursor.getInt(iCorrectPercent), cursor.getInt(iAvgCorrectPercent) });
			} while(cursor.moveToNext());
			
			// The loop leaves the cursor past its end, so this moves it back onto a valid row
			// before the adapter gets it.
			cursor.moveToLast();
			
			courseStats_V.bind(itemList);
		}
		adapter.swapCursor(cursor);
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		switch (id) {
			case LOADER_TOPICS:
				uri = CoursesProvider.uriCourseTopics(getActivity(), courseId);
				projection = new String[] { "topics._id", "topics_title", "topics_module_id", "modules_title", "topics_percent_complete", "topics_avg_correct_percent", "topics_correct_percent" };
				
				if (!TextUtils.isEmpty(query)) {
					selection = "topics_is_deleted=? and lower(topics_title) like ?";
					// Both sides are lowercased, so the query "Alg" becomes "%alg%" and matches
					// any title containing it in any case.
					selectionArgs = new String[] { "0", "%" + query.toLowerCase() + "%" };
				}
				else {
					selection = "topics_is_deleted=?";
					selectionArgs = new String[] { "0" };
				}
				
				// Sorting by module order first keeps each module's topics together.
				sortOrder = "modules_order, topics_order";
				break;
		}
		
		cl = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
		// Limits reloads caused by content changes to at most one per 1000 ms.
		cl.setUpdateThrottle(1000); // set data change listening interval
		
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		bindTopics(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null makes the adapter let go of the old cursor; the stats view keeps its last
		// values.
		bindTopics(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// make allowance for header views
		int headerCount = list_V.getHeaderViewsCount();
		// if clicked position is not a header view..
		if (position >= headerCount) {
			// readjust position based on header views count
			int realPosition = position - headerCount;
			// If toggleSection returns false, the row was not toggled, and the click opens the
			// topic using the item id the adapter supplied.
			boolean isToggled = adapter.toggleSection(realPosition);
			if (!isToggled) {
				TopicActivity.startTopic(getActivity(), courseId, id);
			}
		}
	}

	public void onEventMainThread(Events.DownloadCourseEvent event) {
		// Events for other courses are ignored.
		if (event.courseId == courseId) { onWorkEvent(event); }
	}
	
	public void onEventMainThread(Events.AppUserEvent event) {
		if (event.isSucceeded()) {
			User user = User.getDefaultUser(getActivity());
			// A user change can switch the current course, so courseId is read again before the
			// loader restarts with the new URI.
			courseId = user.getCurrentCourseId();
			
			updateEventsToTrack();
			
			/* Reset Adapter/Reload Loader */
			adapter.swapCursor(null);
			getLoaderManager().restartLoader(LOADER_TOPICS, null, this);			
			
			/* Update Empty View */
			listEmpty_V.updateViews(user.isLoggedInMeldenor(), user.getCurrentCourseId() > 0);
		}
	}
		
	/***** STATIC *****/
	
	public static TopicsListFragment newInstance() {
		// Takes no arguments; the course is read from the default user in onCreate.
		return new TopicsListFragment();
	}
	
}
