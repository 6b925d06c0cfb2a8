/*
 * Pages through cursor rows with one CourseFragment per row, keyed by the row id under the
 * course-id argument; all of the work is in the superclass.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.anddev.adapters.FragmentCursorPagerAdapter;
import com.meldenor.courses.ui.store.CourseFragment;

public class CourseFragmentAdapter extends FragmentCursorPagerAdapter {
	
	public CourseFragmentAdapter(Context context, FragmentManager fm) {
		super(context, fm, null, CourseFragment.class, CourseFragment.ARG_COURSE_ID);
	}
}
