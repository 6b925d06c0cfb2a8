// Stand-in for the com.anddev library, written from its callers.
package com.anddev.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One fragment per cursor row. Each fragment gets the row's _id under idArgumentKey, and the row's
 * _id is the page's item id.
 */
public class FragmentCursorPagerAdapter extends FragmentPagerAdapter {

	private final Context context;
	private final Class<? extends Fragment> fragmentClass;
	private final String idArgumentKey;

	protected Cursor cursor;
	/** Index of _id in cursor. */
	protected int iId;

	public FragmentCursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor, Class<? extends Fragment> fragmentClass, String idArgumentKey) {
		super(fm);
		this.context = context;
		this.fragmentClass = fragmentClass;
		this.idArgumentKey = idArgumentKey;
		swapCursor(cursor);
	}

	/** Leaves the cursor on the position's row. */
	@Override
	public Fragment getItem(int position) {
		cursor.moveToPosition(position);
		Bundle args = new Bundle();
		args.putLong(idArgumentKey, cursor.getLong(iId));
		return Fragment.instantiate(context, fragmentClass.getName(), args);
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public long getItemId(int position) {
		return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(iId) : 0;
	}

	/** Does not close the old cursor. */
	public Cursor swapCursor(Cursor newCursor) {
		Cursor oldCursor = cursor;
		cursor = newCursor;
		if (newCursor != null) {
			iId = newCursor.getColumnIndex("_id");
		}
		notifyDataSetChanged();
		return oldCursor;
	}
}
