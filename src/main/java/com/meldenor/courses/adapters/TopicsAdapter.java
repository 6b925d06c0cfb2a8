/*
 * Binds a cursor of topic rows to a list split into module sections: each module gets a header
 * with its title, an expand/collapse icon and one of two separators, and each topic row shows its
 * title, a score view and a closing separator on the last row of its module. Expansion state lives
 * in expandedModules, keyed by module id; an unknown module counts as expanded and is stored on
 * first lookup, a toggle stores the flipped value, and the map is emptied when the cursor is
 * swapped to null. Column indexes cached in findIndexes are read by every other cursor accessor
 * here. When setQuery has been given text, bindView tints the first case-insensitive match in each
 * title.
 */
package com.meldenor.courses.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anddev.adapters.AbstractSectionedCursorAdapter;
import com.meldenor.courses.R;
import com.meldenor.courses.views.TopicScoreView;

import java.util.HashMap;
import java.util.Map;

public class TopicsAdapter extends AbstractSectionedCursorAdapter {

	/**
	 * Module id to expanded flag; getExpandedModules hands out this same map, so callers can read
	 * or change the live state.
	 */
	private final Map<Long, Boolean> expandedModules = new HashMap<Long, Boolean>();

	private static class HeaderViewHolder {
		public ImageView collapse_IV;
		public TextView title_TV;
		public View separator_V;
		public View separatorThick_V;
	}

	private static class ViewHolder {
		public TextView title_TV;
		public TopicScoreView completeCircle_V;
		public View separator_V;
	}

	/**
	 * Shown on collapsed headers; collapseDrawable is shown on expanded ones.
	 */
	private final Drawable expandDrawable;
	private final Drawable collapseDrawable;

	/**
	 * One span and one builder are shared by every bindView call; the builder is cleared at the
	 * start of each bind, so the span is only ever attached to the text of the row being bound.
	 */
	private final ForegroundColorSpan highlightSpan;
	private final SpannableStringBuilder ssb;

	private int iTitle, iModuleId, iModuleTitle, iUserAverage, iCommunityAverage, iPercentComplete;
	/**
	 * Stored lowercased by setQuery and compared against a lowercased title; null or empty means
	 * nothing is highlighted.
	 */
	private String query = null;

	@SuppressLint("DefaultLocale")
	public TopicsAdapter(Context context) {
		super(context, null, true);

		expandDrawable = context.getResources().getDrawable(R.drawable.ic_expand_small);
		collapseDrawable = context.getResources().getDrawable(R.drawable.ic_collapse_small);

		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.q_accent));
		ssb = new SpannableStringBuilder();
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {

		// A null cursor drops all saved expansion state, so the next cursor starts with every
		// module expanded.
		if (cursor == null) {
			expandedModules.clear();
		}

		return super.swapCursor(cursor);
	}

	@Override
	protected void findIndexes(Cursor cursor) {
		// getColumnIndex returns -1 for a column the query didn't select.
		iTitle = cursor.getColumnIndex("topics_title");
		iModuleId = cursor.getColumnIndex("topics_module_id");
		iPercentComplete = cursor.getColumnIndex("topics_percent_complete");

		iUserAverage = cursor.getColumnIndex("topics_correct_percent");
		iCommunityAverage = cursor.getColumnIndex("topics_avg_correct_percent");

		iModuleTitle = cursor.getColumnIndex("modules_title");
	}

	@Override
	protected String getIndexColumnValue(Cursor cursor) {
		return cursor.getString(iTitle);
	}

	@Override
	protected String getRowSectionUniqueId(Cursor cursor) {
		// Rows are grouped by module id as text, e.g. module 12 gives the id "12".
		return String.valueOf(cursor.getLong(iModuleId));
	}

	@Override
	protected boolean isSectionExpanded(int section, Cursor cursor) {

		// The long is boxed to match the map's Long keys; looking up module 12 for the first time
		// stores 12 -> true and returns true.
		Long moduleId = cursor.getLong(iModuleId);
		Boolean isExpanded = expandedModules.get(moduleId);

		if (isExpanded == null) {
			isExpanded = true;
			expandedModules.put(moduleId, isExpanded);
		}

		return isExpanded;
	}

	@Override
	protected boolean onToggleSection(int section, boolean isExpanded, Cursor cursor) {

		// Records and returns the opposite of the current state, e.g. isExpanded true stores false
		// and returns false.
		expandedModules.put(cursor.getLong(iModuleId), !isExpanded);

		return !isExpanded;
	}

	@Override
	protected void bindHeaderView(View view, Context context, final int section, Cursor cursor) {
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		boolean isExpanded = isSectionExpanded(section, cursor);

		holder.title_TV.setText(cursor.getString(iModuleTitle));
		// An expanded header shows the collapse icon and the thin separator; a collapsed one shows
		// the expand icon and the thick separator.
		holder.collapse_IV.setImageDrawable(isSectionExpanded(section, cursor) ? collapseDrawable : expandDrawable);
		holder.separator_V.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		holder.separatorThick_V.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
	}

	@Override
	protected View newHeaderView(Context context, int section, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false, so parent only supplies layout params and the base adapter adds
		// the view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.li_h_topic, parent, false);

		view.setBackgroundResource(R.drawable.bg_topic_top);

		HeaderViewHolder holder = new HeaderViewHolder();

		holder.collapse_IV = (ImageView) view.findViewById(R.id.collapse_IV);
		holder.title_TV = (TextView) view.findViewById(R.id.title_TV);
		holder.separator_V = view.findViewById(R.id.separator_V);
		holder.separatorThick_V = view.findViewById(R.id.separatorThick_V);

		view.setTag(holder);
		return view;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();
		String title = cursor.getString(iTitle);

		ssb.clear();

		// A null or empty title leaves the builder empty, so the row shows blank text and no
		// search match is tried.
		if (!TextUtils.isEmpty(title)) {
			ssb.append(title);
			title = title.toLowerCase(); // can be performance consuming on low
											// end devices

			if (!TextUtils.isEmpty(query)) {
				// highlight search result

				int index = title.indexOf(query);

				// Only the first match is tinted, using an index from the lowercased copy on the
				// original text in ssb; e.g. title "Cell Biology" with query "bio" gives index 5,
				// and the span covers 5 to 8 ("Bio").
				if (index >= 0) {
					ssb.setSpan(highlightSpan, index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}

		holder.title_TV.setText(ssb);

		holder.completeCircle_V.bind(cursor.getInt(iPercentComplete), cursor.getInt(iUserAverage),
				cursor.getInt(iCommunityAverage));

		// The cursor's current row position is mapped through getAdapterViewPosition before
		// isLastInSection checks it, so only the final topic of a module shows this separator.
		holder.separator_V.setVisibility(isLastInSection(getAdapterViewPosition(mCursor.getPosition())) ? View.VISIBLE
				: View.GONE);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.li_topic, parent, false);

		view.setBackgroundResource(R.drawable.bg_topic_middle);

		ViewHolder holder = new ViewHolder();

		holder.title_TV = (TextView) view.findViewById(R.id.title_TV);
		holder.completeCircle_V = (TopicScoreView) view.findViewById(R.id.completeCircle_V);
		holder.separator_V = view.findViewById(R.id.separator_V);

		view.setTag(holder);
		return view;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Long, Boolean> getExpandedModules() {
		return expandedModules;
	}

	/**
	 * Copies the entries of the given map, so later changes to the caller's map don't reach the
	 * adapter; a null map throws NullPointerException.
	 */
	public void setExpandedModules(Map<Long, Boolean> expandedModules) {
		this.expandedModules.clear();
		this.expandedModules.putAll(expandedModules);
	}

	@SuppressLint("DefaultLocale")
	public void setQuery(String query) {
		// The query must not be null, since toLowerCase is called on it directly; pass an empty
		// string to turn highlighting off.
		this.query = query.toLowerCase(); // can be performance consuming on low
											// end devices
	}

}
