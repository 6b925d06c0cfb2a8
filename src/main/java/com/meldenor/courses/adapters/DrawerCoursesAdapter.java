/*
 * Backs the drawer's course list: one row per cursor course plus a final "add course" row. Course
 * rows show the icon, title, completion percent and whether the row is selected. setRemoveIDs and
 * setUndoIDs mark ids so that the next binds call onRemove or onUndo on the matching rows. Each
 * setter triggers notifyDataSetChanged so visible rows are rebound.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.anddev.adapters.AbstractCursorAdapter;
import com.meldenor.courses.R;
import com.meldenor.courses.views.CourseItemView;

import java.util.ArrayList;
import java.util.List;

public class DrawerCoursesAdapter extends AbstractCursorAdapter implements AbsListView.RecyclerListener {
	
	private static final int VT_COURSE = 0;
	private static final int VT_ADD = 1;
	
	private int iId;
	private int iIconURL;
	private int iTitle;
	private int iPercentComplete;
	
	private final List<Long> removeIDs = new ArrayList<Long>();
	/**
	 * Ids whose removal has already been shown once, so later binds pass false to onRemove.
	 */
	private final List<Long> removedIDs = new ArrayList<Long>();
	private final List<Long> undoIDs = new ArrayList<Long>();
	
	private long selectedId = 0;
	
	public DrawerCoursesAdapter(Context context) {
		super(context, null);
	}
	
	@Override
	protected void findIndexes(Cursor cursor) {
		iId = cursor.getColumnIndex("_id");
		iIconURL = cursor.getColumnIndex("courses_url_icon");
		iTitle = cursor.getColumnIndex("courses_title");
		iPercentComplete = cursor.getColumnIndex("courses_percent_complete");
	}
	
	@Override
	public int getCount() {
		// One extra row is appended: 3 courses give a count of 4, and position 3 is the add row.
		return super.getCount() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == getCount()-1 ? VT_ADD : VT_COURSE;
	}
	
	public long getItemId(int position) {
		// The add row has no cursor row behind it, so it reports id 0 and a null item instead of
		// reaching into the cursor.
		return getItemViewType(position) == VT_ADD ? 0 : super.getItemId(position);
	}
	
	public Object getItem(int position) {
		return getItemViewType(position) == VT_ADD ? null : super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		// A convertView for the add row can only be an earlier add row, because the list recycles
		// views per view type.
		return getItemViewType(position) == VT_ADD ? 
			convertView == null ? 
					LayoutInflater.from(mContext).inflate(R.layout.li_drawer_add_course, root, false) : 
					convertView
						: super.getView(position, convertView, root);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CourseItemView courseItem_V = (CourseItemView)view;
		// id is a boxed Long, so undoIDs.remove(id) calls remove(Object) and not remove(int
		// index).
		Long id = cursor.getLong(iId);
		
		courseItem_V.bind(
			cursor.getString(iIconURL),
			cursor.getString(iTitle),
			cursor.getInt(iPercentComplete),
			id == selectedId
		);
		
		// The undo mark is removed as it is used, so onUndo(true) fires on one bind only.
		if(undoIDs.remove(id)) courseItem_V.onUndo(true);
		
		if(removeIDs.contains(id)) {
			// The first bind after an id is marked passes true; every later bind passes false.
			courseItem_V.onRemove(!removedIDs.contains(id));
			removedIDs.add(id);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {		
		return new CourseItemView(context);
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {}
	
	public void setSelectedId(long id) {
		selectedId  = id;
		notifyDataSetChanged();
	}
	
	public void setRemoveIDs(List<Long> removedIDs) {
		this.removeIDs.clear();
		this.removedIDs.clear();
		// Passing null clears all pending removals.
		if(removedIDs != null) this.removeIDs.addAll(removedIDs);
		notifyDataSetChanged();
	}
	
	public void setUndoIDs(List<Long> undoIDs) {
		this.undoIDs.clear();
		if(undoIDs != null) {
			this.undoIDs.addAll(undoIDs);
			// Undone ids leave both removal lists, so their rows stop getting onRemove calls.
			this.removeIDs.removeAll(undoIDs);
			this.removedIDs.removeAll(undoIDs);
		}
		notifyDataSetChanged();
	}
	
	public List<Long> getRemovedIDs() {
		// Returns the live list of ids marked for removal, not a copy, so callers' changes affect
		// the next binds.
		return removeIDs;
	}
}
