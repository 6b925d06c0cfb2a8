/*
 * Shows the navigation drawer: a profile header for the current user and a list of installed,
 * purchased, not-removed courses loaded through a CursorLoader, whose last row opens the store. A
 * plain click selects a course by storing its id on the user and posting a CourseSelectedEvent. A
 * long click starts an action mode with multiple choice, in which rows can be checked, staged for
 * removal and then sent to the API when the mode ends. The isRemove flag and actionMode field are
 * shared between the list callbacks and the action mode callbacks, and they decide whether a click
 * toggles a row or selects a course.
 */
package com.meldenor.courses.ui.topics;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.anddev.WorkActivity;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.DrawerCoursesAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.ui.store.StoreActivity;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.CourseItemView;
import com.meldenor.courses.views.DrawerProfileView;
import com.meldenor.courses.views.UpArrowView;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
																AdapterView.OnItemLongClickListener, ActionMode.Callback {
	private static final int LOADER_COURSES = 1;
	
	private DrawerProfileView drawerProfile_V;
	private ListView list_V;
	private UpArrowView tutorialArrow_V;
	private TextView tutorial_TV;
	private DrawerCoursesAdapter adapter;
	/**
	 * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is non-null exactly
	 * while the selection mode is shown.
	 */
	private com.actionbarsherlock.view.ActionMode actionMode = null;
	/**
	 * True only while the action mode shows the Remove item, that is, while no ids are staged for
	 * removal; while it is true, clicks toggle rows instead of selecting a course.
	 */
	private boolean isRemove = false;
	
	public DrawerFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drawer, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		drawerProfile_V = (DrawerProfileView) view.findViewById(R.id.drawerProfile_V);
		list_V = (ListView) view.findViewById(R.id.list_V);
		tutorialArrow_V = (UpArrowView) view.findViewById(R.id.tutorialArrow_V);
		tutorial_TV = (TextView) view.findViewById(R.id.tutorial_TV);
		
		adapter = new DrawerCoursesAdapter(getActivity());
		list_V.setAdapter(adapter);
		list_V.setOnItemClickListener(this);
		list_V.setOnItemLongClickListener(this);
		list_V.setRecyclerListener(adapter);
		
		// The adapter must exist before this call, because onUserUpdated passes the current course
		// id to it.
		onUserUpdated();
		
		getLoaderManager().initLoader(LOADER_COURSES, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Finishing the mode runs onDestroyActionMode, which clears the checked rows and sends any
		// staged removals to the API before the state is saved.
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	
	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		// A single tracked event type; onEventMainThread below takes that same AppUserEvent type.
		return new WorkActivity.EventToTrack[] {
				new WorkActivity.EventToTrack(new Events.AppUserEvent(), true, false, true)
		};
	}
	
	// ------------------------------------------------------------------------
	// 
	// Public method
	//
	// ------------------------------------------------------------------------
	
	public List<Rect> getOverlayMask() {
		// Returns two rectangles: the login button and the first course row. The list must already
		// have at least one laid-out row, or getChildAt(0) returns null.
		List<Rect> maskList = new ArrayList<Rect>();
		
		Rect rectProfile = new Rect();
		drawerProfile_V.findViewById(R.id.login_B).getHitRect(rectProfile);
		maskList.add(rectProfile);
		
		Rect rectCourse = new Rect();
		// The row's hit rect is relative to list_V, so the list's own top is added to move it into
		// the list's parent coordinates, e.g. row 0..72 in a list at top 200 becomes 200..272.
		list_V.getChildAt(0).getHitRect(rectCourse);
		int offset = list_V.getTop();
		rectCourse.top += offset;
		rectCourse.bottom += offset;
		maskList.add(rectCourse);
		
		return maskList;
	}
	
	@SuppressLint("DefaultLocale") 
	private void onUserUpdated() {
		User user = User.getDefaultUser(this.getActivity());
		
		drawerProfile_V.bind(
				TextUtils.isEmpty(user.getName()) ? TextUtils.isEmpty(user.getEmail()) ? user.getUsername() : user.getEmail() : user.getName().toUpperCase(),
				user.isLoggedInMeldenor()
		);
		adapter.setSelectedId(user.getCurrentCourseId());
	}
	
	/**
	 * In multiple-choice mode the ListView has already toggled the row before a plain click
	 * arrives, so a click tests the new state. A long click does not toggle, so it tests the old
	 * state and flips it itself. isChecked ends up true when the row should become checked.
	 */
	private void toggleListItem(View view, int position, boolean isLongClick) {
		boolean isChecked = false;
		int count = 0;
		SparseBooleanArray checkedItems = list_V.getCheckedItemPositions();
		
		if (isLongClick) {
			isChecked = checkedItems != null && checkedItems.get(position) ? false : true;
		}
		else {
			isChecked = checkedItems != null && !checkedItems.get(position) ? false : true;
		}
		
		// The unchecking branch can only be reached with a non-null checkedItems, since both tests
		// above yield true when it is null.
		if (!isChecked) {
			list_V.setItemChecked(position, false);
			((CourseItemView) view).setChecked(false);
			
			// Counts the positions that are still checked; when none are left, the action mode is
			// closed.
			for (int i=0; i<checkedItems.size(); i++) {
		    	int key = checkedItems.keyAt(i);
				
				if (checkedItems.get(key)) {
					count++;
				}
			}
			
			if (count == 0) {
				// Finishing the mode triggers onDestroyActionMode, which resets the choice mode
				// and the isRemove flag.
				actionMode.finish();
			}
		}
		else {
			if (actionMode == null) {
				// Starting the mode calls onCreateActionMode, which stores the mode in actionMode,
				// so later toggles skip this block.
				getSherlockActivity().startActionMode(this);
				list_V.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			}
			
			// A plain click was already toggled by the list in multiple-choice mode, so only a
			// long click has to check the row itself.
			if (isLongClick) {
				list_V.setItemChecked(position, true);
				((CourseItemView) view).setChecked(true);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	// ------------------------------------------------------------------------
	// 
	// LoaderCallbacks<Cursor>
	//
	// ------------------------------------------------------------------------
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		switch (id) {
		case LOADER_COURSES:
			uri = CoursesProvider.uriCourses(this.getActivity());
			projection = new String[] {
					"courses._id",
					"courses_title",
					"courses_percent_complete",
					"courses_url_icon"
			};
			// Only courses that are purchased, not removed and installed are listed, sorted by
			// title; an unknown loader id yields a loader with a null uri.
			selection = "courses_is_purchased=? and courses_is_removed =? and courses_is_installed=?";
			selectionArgs = new String[] { "1", "0", "1" };
			sortOrder = "courses_title";
			break;
		}
		
		return new CursorLoader(this.getActivity(), uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		
		// The last row opens the store (see onItemClick), so a count of 0 or 1 means there is no
		// course row, and the tutorial hint is shown.
		int visibility = adapter.getCount() > 1 ? View.GONE : View.VISIBLE;
		tutorialArrow_V.setVisibility(visibility);
		tutorial_TV.setVisibility(visibility);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	// ------------------------------------------------------------------------
	// 
	// List callback
	//
	// ------------------------------------------------------------------------
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last position is the store entry rather than a course.
		if (position == parent.getCount() - 1) {
			StoreActivity.startStore(this.getActivity());
		}
		else {
			// While isRemove is false, a click leaves any open action mode, including one with
			// staged removals that are then committed, and selects the course.
			if (!isRemove) {
				if (actionMode != null) {
					actionMode.finish();
				}
				
				User.getDefaultUser(this.getActivity()).setCurrentCourseId(this.getActivity(), id);
				eventBus.post(new User.CourseSelectedEvent(id));
				
				Analytics.onCourseTopicsOpened(this.getActivity());
			}
			else {
				toggleListItem(view, position, false);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The store row cannot enter the selection; returning true consumes the long press so no
		// click follows it.
		if (position != parent.getCount() - 1) {
			toggleListItem(view, position, true);
		}
		
		return true;
	}

	// ------------------------------------------------------------------------
	// 
	// ActionMode callback
	//
	// ------------------------------------------------------------------------
	
	@Override
	public boolean onCreateActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
		actionMode = mode;
		mode.getMenuInflater().inflate(R.menu.action_user_courses, menu);
		
		return true;
	}

	@Override
	public boolean onPrepareActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
		MenuItem remove_MI = menu.findItem(R.id.menu_remove);
		MenuItem undoAll_MI = menu.findItem(R.id.menu_undo_all);
		
		// With nothing staged, the mode offers Remove and clicks toggle rows; once ids are staged
		// it offers Undo all, and a plain click selects a course again.
		if (adapter.getRemovedIDs().size() == 0) {
			isRemove = true;
			remove_MI.setVisible(true);
			undoAll_MI.setVisible(false);
		}
		else {
			isRemove = false;
			remove_MI.setVisible(false);
			undoAll_MI.setVisible(true);
		}
		
		return true;
	}

	@Override
	public boolean onActionItemClicked(com.actionbarsherlock.view.ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_remove:
			// Turns each checked position into the adapter's row id and stages those ids;
			// invalidate then runs onPrepareActionMode, which swaps Remove for Undo all.
			List<Long> removedIDs = new ArrayList<Long>();
			SparseBooleanArray checkedItems = list_V.getCheckedItemPositions();
			
			if (checkedItems != null) {
				for (int i=0; i<checkedItems.size(); i++) {
			    	int key = checkedItems.keyAt(i);
			    	
					if (checkedItems.get(key)) {
						removedIDs.add(adapter.getItemId(key));
					}
				}
			}
			
			adapter.setRemoveIDs(removedIDs);
			mode.invalidate();
			
			break;
		case R.id.menu_undo_all:
			// Collects the ids of the checked rows in the same way and hands them to the adapter
			// as undo ids before closing the mode.
			List<Long> undoIDs = new ArrayList<Long>();
			SparseBooleanArray undoCheckedItems = list_V.getCheckedItemPositions();
			
			if (undoCheckedItems != null) {
				for (int i=0; i<undoCheckedItems.size(); i++) {
			    	int key = undoCheckedItems.keyAt(i);
			    	
					if (undoCheckedItems.get(key)) {
						undoIDs.add(adapter.getItemId(key));
					}
				}
			}
			
			adapter.setUndoIDs(undoIDs);
			mode.finish();
			
			break;
		}
		
		return false;
	}

	@Override
	public void onDestroyActionMode(com.actionbarsherlock.view.ActionMode mode) {
		isRemove = false;
		actionMode = null;
		list_V.clearChoices();
		list_V.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		
		// Visible rows keep their own checked look, so each CourseItemView is unchecked by hand
		// after the list's choices are cleared.
		for (int i=0; i<list_V.getChildCount(); i++) {
			View view = list_V.getChildAt(i);
			
			if (view instanceof CourseItemView) {
				((CourseItemView) view).setChecked(false);
			}
			
			adapter.notifyDataSetChanged();
		}
		
		List<Long> removedIDs = adapter.getRemovedIDs();
		
		// Removal is committed only here, when the mode ends; the staged list is copied into a
		// long array for the API and then cleared on the adapter.
		if (removedIDs.size() > 0) {
			long[] idsArray = new long[removedIDs.size()];
			
			for (int i=0; i<removedIDs.size(); i++) {
				idsArray[i] = removedIDs.get(i);
			}
			
			API.removeCourses(this.getActivity(), idsArray);
		}
		
		adapter.setRemoveIDs(null);
	}

	// ------------------------------------------------------------------------
	// 
	// Events
	//
	// ------------------------------------------------------------------------
	
	public void onEventMainThread(Events.AppUserEvent event) {
		// Failed user events leave the header and selected course as they are.
		if (event.isSucceeded()) {
			onUserUpdated();
		}
	}
	
	// ------------------------------------------------------------------------
	// 
	// New instances
	//
	// ------------------------------------------------------------------------
	
	public static DrawerFragment newInstance() {
		return new DrawerFragment();
	}
}
