// Stand-in for the com.anddev library, written from its callers.
package com.anddev.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a header before each run of cursor rows with the same section id, and hides the rows of
 * collapsed sections. Adapter positions count headers and visible rows.
 */
public abstract class AbstractSectionedCursorAdapter extends AbstractCursorAdapter {

	private static final int VT_ROW = 0;
	private static final int VT_HEADER = 1;

	private final boolean collapsible;
	private final SparseBooleanArray expandedSections = new SparseBooleanArray();

	/** Per adapter position: { cursor position, section, view type }; a header has its section's first row. */
	private List<int[]> items = new ArrayList<int[]>();

	public AbstractSectionedCursorAdapter(Context context, Cursor c, boolean collapsible) {
		super(context, c);
		this.collapsible = collapsible;
		buildItems();
	}

	protected abstract String getRowSectionUniqueId(Cursor cursor);

	protected abstract String getIndexColumnValue(Cursor cursor);

	protected abstract View newHeaderView(Context context, int section, Cursor cursor, ViewGroup parent);

	protected abstract void bindHeaderView(View view, Context context, int section, Cursor cursor);

	protected boolean isSectionExpanded(int section, Cursor cursor) {
		return expandedSections.get(section, true);
	}

	/** Returns the section's new state. */
	protected boolean onToggleSection(int section, boolean isExpanded, Cursor cursor) {
		return !isExpanded;
	}

	private void buildItems() {
		List<int[]> list = new ArrayList<int[]>();
		if (mCursor != null && mCursor.moveToFirst()) {
			String sectionId = null;
			int section = -1;
			boolean expanded = true;
			do {
				String rowSectionId = getRowSectionUniqueId(mCursor);
				if (section < 0 || !TextUtils.equals(rowSectionId, sectionId)) {
					sectionId = rowSectionId;
					section++;
					expanded = !collapsible || isSectionExpanded(section, mCursor);
					list.add(new int[] { mCursor.getPosition(), section, VT_HEADER });
				}
				if (expanded) {
					list.add(new int[] { mCursor.getPosition(), section, VT_ROW });
				}
			} while (mCursor.moveToNext());
		}
		items = list;
	}

	@Override
	public void notifyDataSetChanged() {
		buildItems();
		super.notifyDataSetChanged();
	}

	/** Toggles the section if the position is a header, and returns whether it was one. */
	public boolean toggleSection(int adapterPosition) {
		int[] item = items.get(adapterPosition);
		if (item[2] != VT_HEADER) {
			return false;
		}
		if (collapsible) {
			mCursor.moveToPosition(item[0]);
			expandedSections.put(item[1], onToggleSection(item[1], isSectionExpanded(item[1], mCursor), mCursor));
			notifyDataSetChanged();
		}
		return true;
	}

	protected boolean isLastInSection(int adapterPosition) {
		return adapterPosition + 1 >= items.size() || items.get(adapterPosition + 1)[2] == VT_HEADER;
	}

	protected int getAdapterViewPosition(int cursorPosition) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i)[2] == VT_ROW && items.get(i)[0] == cursorPosition) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mCursor == null ? 0 : items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position)[2];
	}

	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(items.get(position)[0]);
		return mCursor;
	}

	@Override
	public long getItemId(int position) {
		if (mCursor == null || items.get(position)[2] == VT_HEADER) {
			return -1;
		}
		mCursor.moveToPosition(items.get(position)[0]);
		return mCursor.getLong(mRowIDColumn);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] item = items.get(position);
		mCursor.moveToPosition(item[0]);
		if (item[2] == VT_HEADER) {
			View view = convertView != null ? convertView : newHeaderView(mContext, item[1], mCursor, parent);
			bindHeaderView(view, mContext, item[1], mCursor);
			return view;
		}
		View view = convertView != null ? convertView : newView(mContext, mCursor, parent);
		bindView(view, mContext, mCursor);
		return view;
	}
}
