/*
 * Shows each cursor row as a FeaturedCardView built in code. findIndexes caches the title column,
 * and bindView passes that row's title to the card.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.anddev.adapters.AbstractCursorAdapter;
import com.meldenor.courses.views.cards.FeaturedCardView;

public class FeaturedAdapter extends AbstractCursorAdapter {
	
	private int iTitle;
	
	public FeaturedAdapter(Context context) {
		super(context, null);
	}
	
	@Override
	protected void findIndexes(Cursor cursor) {
		iTitle = cursor.getColumnIndex("courses_title");
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {
		return new FeaturedCardView(context);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FeaturedCardView featuredCard = (FeaturedCardView)view; 
		// Only the title column is read from the cursor; the first argument is the constant 0 for
		// every row.
		featuredCard.bind(0, cursor.getString(iTitle));
	}
	
}
