/*
 * Lists stores from a cursor. Each row shows a flag image loaded by Picasso from the row's flag
 * URL, and the store title.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anddev.adapters.AbstractCursorAdapter;
import com.meldenor.courses.R;
import com.squareup.picasso.Picasso;

public class StoresAdapter extends AbstractCursorAdapter {
	
	private static class ViewHolder {
		public ImageView flag_IV;
		public TextView title_TV;
	}
	
	private int iFlagURL;
	private int iTitle;
	
	public StoresAdapter(Context context) {
		super(context, null);
	}
	
	@Override
	protected void findIndexes(Cursor cursor) {
		// A missing column gives -1 here, and bindView would then fail when it reads that index.
		iFlagURL = cursor.getColumnIndex("stores_flag_url");
		iTitle = cursor.getColumnIndex("stores_title");
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder comes from the tag set in newView, so every view bound here must have been
		// made by newView.
		ViewHolder holder = (ViewHolder)view.getTag();
		Picasso.with(context).load(cursor.getString(iFlagURL)).into(holder.flag_IV);
		holder.title_TV.setText(cursor.getString(iTitle));
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {
		View v = LayoutInflater.from(context).inflate(R.layout.li_store, root, false);
		ViewHolder holder = new ViewHolder();
		holder.flag_IV = (ImageView)v.findViewById(R.id.flag_IV);
		holder.title_TV = (TextView)v.findViewById(R.id.title_TV);
		v.setTag(holder);
		return v;
	}
}
