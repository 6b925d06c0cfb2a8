/*
 * Shows per-topic correct percentages for each purchased, non-removed course. onActivityCreated
 * starts one CursorLoader; onCreateLoader builds its query against the courses-topics URI.
 * onLoadFinished passes the cursor to bindTopics, which groups consecutive rows by course id into
 * CourseStats objects. The resulting list goes to CoursesStatsAdapter.bind.
 */
package com.meldenor.courses.ui.courses;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldenor.courses.R;
import com.meldenor.courses.adapters.CoursesStatsAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

public class CoursesStatsFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_TOPICS = 1;

	/**
	 * One course's stats, where stats and avgStats hold one entry per topic row, in the same row
	 * order, so index i in both lists refers to the same topic.
	 */
	public static class CourseStats {

		public final Long id;
		public final String title;
		public final List<Integer> stats;
		public final List<Integer> avgStats;

		public CourseStats(Long id, String title, List<Integer> stats, List<Integer> avgStats) {
			this.id = id;
			this.title = title;
			this.stats = stats;
			this.avgStats = avgStats;
		}

	}

	private ListView list_V;
	private CoursesStatsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_courses_stats, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		list_V = (ListView) view.findViewById(R.id.list_V);
		View top_V = new View(getActivity());
		// Thin space_micro spacers added as list header and footer so the first and last items are
		// not flush with the edges.
		top_V.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.space_micro)));
		View bottom_V = new View(getActivity());
		bottom_V.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.space_micro)));

		adapter = new CoursesStatsAdapter(getActivity());
		list_V.addHeaderView(top_V);
		list_V.addFooterView(bottom_V);
		list_V.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(LOADER_TOPICS, null, this);
	}

	/**
	 * Requires a course's rows to be consecutive; for ids 5, 5, 7 the third row closes course 5
	 * with two entries, and the final course 7 is added after the loop. A null or empty cursor
	 * binds an empty list.
	 */
	private void bindTopics(Cursor cursor) {
		List<CourseStats> courses = new ArrayList<CourseStats>();

		if (cursor != null && cursor.moveToFirst()) {
			final int _id = cursor.getColumnIndex(BaseColumns._ID);
			final int courses_title = cursor.getColumnIndex("courses_title");
			final int topics_correctPercentage = cursor.getColumnIndex("topics_correct_percent");
			final int topics_avgCorrectPercentage = cursor.getColumnIndex("topics_avg_correct_percent");
			List<Integer> currentStats = new ArrayList<Integer>();
			List<Integer> currentAvgStats = new ArrayList<Integer>();
			long currentCourseId = 0;
			do {
				long newCourseId = cursor.getLong(_id);
				// The first row adopts its id, so it is not treated as a course change.
				if (currentCourseId == 0) currentCourseId = newCourseId;
				if (newCourseId != currentCourseId) {
					// The title is read from the previous row because the current one already
					// belongs to the next course; moveToNext then restores the position before
					// this row's values are added.
					cursor.moveToPrevious();
					courses.add(new CourseStats(currentCourseId, cursor.getString(courses_title), currentStats, currentAvgStats));
					currentCourseId = newCourseId;
					currentStats = new ArrayList<Integer>();
					currentAvgStats = new ArrayList<Integer>();
					cursor.moveToNext();
				}
				currentStats.add(cursor.getInt(topics_correctPercentage));
				currentAvgStats.add(cursor.getInt(topics_avgCorrectPercentage));
			} while (cursor.moveToNext());
			// The loop stops only after moveToNext fails, so the cursor is moved back onto the
			// last row to read the final course's title.
			cursor.moveToLast();
			courses.add(new CourseStats(currentCourseId, cursor.getString(courses_title), currentStats, currentAvgStats));
		}
		adapter.bind(courses);
	}

	@SuppressLint("DefaultLocale")

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;


		switch (id) {
			case LOADER_TOPICS:
				uri = CoursesProvider.uriCoursesTopics(getActivity());
				// Columns are looked up by name in bindTopics, so renaming any of these aliases
				// needs the matching getColumnIndex change.
				projection = new String[] { 
					"courses." + BaseColumns._ID, 
					"courses_title", 
					"topics_correct_percent", 
					"topics_avg_correct_percent"
				};
				// The arguments 1 and 0 keep only courses that are purchased and not removed.
				selection = "courses_is_purchased=? and courses_is_removed =?";
				selectionArgs = new String[] {"1","0"};
				// Sorting by title first keeps each course's rows together for bindTopics, then
				// orders topics by module and topic position.
				sortOrder = "courses_title,modules_order, topics_order";
				break;
			default:
				break;
		}

		CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
		// Limits reloads after provider changes to at most one per 1000 ms.
		cursorLoader.setUpdateThrottle(1000);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only LOADER_TOPICS is handled; cursors from any other loader id are ignored.
		switch (loader.getId()) {
			case LOADER_TOPICS:
				bindTopics(data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Takes no arguments; the fragment needs no setup before its loader runs.
	 */
	public static CoursesStatsFragment newInstance() {
		CoursesStatsFragment f = new CoursesStatsFragment();

		return f;
	}

}
