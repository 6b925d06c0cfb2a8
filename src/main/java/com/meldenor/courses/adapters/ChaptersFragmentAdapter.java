/*
 * Pages through cursor rows in a pager with one ChapterFragment per row. Each page is created by
 * the cursor pager superclass and then given arguments built from the fixed course id, topic id
 * and action flag plus that row's id.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.anddev.adapters.FragmentCursorPagerAdapter;
import com.meldenor.courses.ui.topics.ChapterFragment;

public class ChaptersFragmentAdapter extends FragmentCursorPagerAdapter {
	
	private final long courseId;
	private final long topicId;
	private final boolean showAction;
	
	public ChaptersFragmentAdapter(Context context, FragmentManager fm, long courseId, long topicId, boolean showAction) {
		super(context, fm, null, ChapterFragment.class, ChapterFragment.ARG_CHAPTER_ID);
		this.courseId = courseId;
		this.topicId = topicId;
		this.showAction = showAction;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment f = super.getItem(position);
		f.setArguments(ChapterFragment.makeArgs(courseId, topicId, cursor.getLong(iId), showAction));
		return f;
	}
}
