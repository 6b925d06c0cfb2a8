/*
 * Lists courses from a cursor as inflated rows. newView builds a view holder once per row view,
 * and bindView fills it from column positions cached in findIndexes. Each row shows the course
 * icon (loaded by Picasso), a numbered title, the download count beside a download icon, a rating,
 * and a price or ownership label. When the list moves a row to its scrap heap, the adapter clears
 * the texts and image so a recycled row shows nothing stale before it is bound again.
 */
package com.meldenor.courses.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.anddev.adapters.AbstractCursorAdapter;
import com.meldenor.courses.R;
import com.meldenor.courses.utils.PriceUtils;
import com.squareup.picasso.Picasso;

@SuppressLint("DefaultLocale")
public class CoursesAdapter extends AbstractCursorAdapter implements AbsListView.RecyclerListener {
	
	/**
	 * Caches child views so bindView does not call findViewById for every row.
	 */
	private static class ViewHolder {
		public ImageView icon_IV;
		public TextView title_TV;
		public TextView stats_TV;
		public RatingBar rate_RB;
		public TextView price_TV;
	}	
	
	private int iIconURL;
	private int iTitle;
	private int iNumberOfUsers;
	private int iRate;
	private int iPrice;
	private int iIsPurchased;
	private int iIsInstalled;
	
	private final String freeStr;
	private final String purchasedStr;
	private final String installedStr;
	/**
	 * One drawable instance is shared by every row's stats text; newView resets its bounds each
	 * time a row is created.
	 */
	private final Drawable downloadDrawable;
	
	private final int accentColor;
	private final int secondaryColor;
	private final int lightColor;
	
	
	public CoursesAdapter(Context context) {
		super(context, null);
		Resources res = context.getResources();
		// The free label is uppercased with the default locale, which is why DefaultLocale is
		// suppressed on the class.
		freeStr = res.getString(R.string.free).toUpperCase();
		purchasedStr = res.getString(R.string.purchased);
		installedStr = res.getString(R.string.installed);
		downloadDrawable = res.getDrawable(R.drawable.ic_action_download_inverted);
		accentColor = res.getColor(R.color.text_accent);
		secondaryColor = res.getColor(R.color.text_secondary);
		lightColor = res.getColor(R.color.q_dark_secondary_3);
	}
	
	@Override
	protected void findIndexes(Cursor cursor) {
		// Column positions are looked up by name; Cursor.getColumnIndex gives -1 for a missing
		// column, and reading -1 would then fail in bindView.
		iIconURL = cursor.getColumnIndex("courses_url_icon");
		iTitle = cursor.getColumnIndex("courses_title");
		iNumberOfUsers = cursor.getColumnIndex("courses_number_of_downloads");
		iRate = cursor.getColumnIndex("courses_rate");
		iPrice = cursor.getColumnIndex("courses_price");
		iIsPurchased = cursor.getColumnIndex("courses_is_purchased");
		iIsInstalled = cursor.getColumnIndex("courses_is_installed");
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		double price = cursor.getDouble(iPrice);

		Picasso.with(context).load(cursor.getString(iIconURL)).into(holder.icon_IV);
		// The title is prefixed with the 1-based cursor position, so row 0 titled "Basics" shows
		// "1. Basics".
		holder.title_TV.setText((cursor.getPosition()+1) + ". " + cursor.getString(iTitle));
		holder.stats_TV.setText(String.valueOf(cursor.getInt(iNumberOfUsers)));
		holder.rate_RB.setRating(cursor.getFloat(iRate));
		
		// The label has three cases. Purchased and installed shows the installed text in the light
		// color. Purchased but not installed shows the purchased text in the secondary color.
		// Anything else shows the formatted price in the accent color, with the uppercased free
		// text passed as the alternative.
		if (cursor.getInt(iIsPurchased) != 0) {
			
			if (cursor.getInt(iIsInstalled) != 0) {
				holder.price_TV.setText(installedStr);
				holder.price_TV.setTextColor(lightColor);
			} else {
				holder.price_TV.setText(purchasedStr);
				holder.price_TV.setTextColor(secondaryColor);
			}
		
		} else {
			holder.price_TV.setText(PriceUtils.getPriceFormatted(price, freeStr));
			holder.price_TV.setTextColor(accentColor);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup root) {
		View v = LayoutInflater.from(context).inflate(R.layout.li_course, root, false);
		ViewHolder holder = new ViewHolder();
		holder.icon_IV = (ImageView)v.findViewById(R.id.icon_IV);
		holder.title_TV = (TextView)v.findViewById(R.id.title_TV);
		holder.stats_TV = (TextView)v.findViewById(R.id.stats_TV);
		Rect bounds = new Rect();
		// The icon is sized from the text: the measured height of the glyph "0" is doubled for
		// both sides, so a 10 px glyph gives a 20×20 icon.
		holder.stats_TV.getPaint().getTextBounds("0", 0, 1, bounds);
		downloadDrawable.setBounds(0, 0, bounds.height()*2, bounds.height()*2);
		holder.stats_TV.setCompoundDrawables(downloadDrawable, null, null, null);
		holder.rate_RB = (RatingBar)v.findViewById(R.id.rate_RB);
		holder.price_TV = (TextView)v.findViewById(R.id.price_TV);
		v.setTag(holder);
		return v;
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Only the image and texts are cleared; the rating bar keeps its value until the next
		// bindView sets it.
		holder.icon_IV.setImageBitmap(null);
		holder.title_TV.setText(null);
		holder.stats_TV.setText(null);
		holder.price_TV.setText(null);
	}
}
