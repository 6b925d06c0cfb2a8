/*
 * Shows the user's courses as CourseCardView cards, followed by one extra "add new course" card.
 * getCount reserves one slot past the cursor rows, and that last position reports its own view
 * type, id 0 and a null item. getView builds that card from a drawable and a string resource,
 * while every other position goes through the base cursor path with newView and bindView.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.anddev.adapters.AbstractCursorAdapter;
import com.meldenor.courses.R;
import com.meldenor.courses.views.cards.CourseCardView;

public class UserCoursesAdapter extends AbstractCursorAdapter {

	private static final int VT_COURSE = 0;
	private static final int VT_ADD = 1;

	private int iIconURL, iTitle;

	public UserCoursesAdapter(Context context) {
		super(context, null);
	}

	@Override
	protected void findIndexes(Cursor cursor) {
		iIconURL = cursor.getColumnIndex("courses_url_icon");
		iTitle = cursor.getColumnIndex("courses_title");
	}

	@Override
	public int getCount() {
		// One slot more than the cursor rows: 3 courses give 4 items, with positions 0 to 2 as
		// courses and 3 as the add card; an empty cursor shows only the add card.
		return super.getCount() + 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep the list's view recycling apart for course cards and the add card.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getCount() - 1 ? VT_ADD : VT_COURSE;
	}

	@Override
	public long getItemId(int position) {
		return getItemViewType(position) == VT_ADD ? 0 : super.getItemId(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemViewType(position) == VT_ADD ? null : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (getItemViewType(position) == VT_ADD) {
			if (convertView == null) {
				// A recycled view passed back for this position has the add-card type, so it can
				// be rebound instead of creating a new card.
				convertView = new CourseCardView(mContext);
			}

			((CourseCardView) convertView).bind(R.drawable.ic_action_new, mContext.getString(R.string.add_new_course));
			view = convertView;
		} else {
			view = super.getView(position, convertView, parent);
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		CourseCardView courseItem_V = (CourseCardView) view;

		courseItem_V.bind(cursor.getString(iIconURL), cursor.getString(iTitle));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new CourseCardView(context);
	}

}
