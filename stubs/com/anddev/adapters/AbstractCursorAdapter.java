// Stand-in for the com.anddev library, written from its callers.
package com.anddev.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

/**
 * A cursor adapter that lets the subclass look up its column indexes for each new cursor.
 */
public abstract class AbstractCursorAdapter extends CursorAdapter {

	public AbstractCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
		if (c != null) {
			findIndexes(c);
		}
	}

	protected abstract void findIndexes(Cursor cursor);

	/** Does not close the old cursor. */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor != null) {
			findIndexes(newCursor);
		}
		return super.swapCursor(newCursor);
	}
}
