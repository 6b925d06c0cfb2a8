/*
 * Shows one stats card per course from an in-memory list that bind replaces wholesale before
 * telling the list to redraw. getView reuses a recycled card or makes a new one. It turns the
 * course's per-topic scores into three-number entries for the card.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldenor.courses.ui.courses.CoursesStatsFragment;
import com.meldenor.courses.views.CourseStatsCardView;

import java.util.ArrayList;
import java.util.List;

public class CoursesStatsAdapter extends BaseAdapter {
	
	private final Context context;
	private final List<CoursesStatsFragment.CourseStats> courseStatsList;
	
	public CoursesStatsAdapter(Context context) {
		this.courseStatsList = new ArrayList<CoursesStatsFragment.CourseStats>();
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return courseStatsList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseStatsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return courseStatsList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes every recycled view is a CourseStatsCardView, which holds because this
		// adapter creates no other view type.
		CourseStatsCardView view = convertView == null ? new CourseStatsCardView(context) : (CourseStatsCardView) convertView;
		CoursesStatsFragment.CourseStats courseStats = courseStatsList.get(position);
		// Bar height is the topic's correct percent, the mark its average; a fully correct topic shows as finished.
		List<int[]> itemList = new ArrayList<int[]>();
		// avgStats is indexed in step with stats, so it must have at least as many entries or get
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < courseStats.stats.size(); i++) {
			itemList.add(new int[] { courseStats.stats.get(i), courseStats.stats.get(i), courseStats.avgStats.get(i) });
		}
		view.bind(courseStats.title, itemList);
		return view;
	}
	
	public void bind(List<CoursesStatsFragment.CourseStats> courseStatsList) {
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not reach it.
		this.courseStatsList.clear();
		this.courseStatsList.addAll(courseStatsList);
		notifyDataSetChanged();
	}
}
