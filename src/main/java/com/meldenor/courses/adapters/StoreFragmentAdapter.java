/*
 * Supplies the store tabs, one CoursesListFragment per course list type, with the tab title taken
 * from a string resource. Positions map to list types through a SparseArray.
 */
package com.meldenor.courses.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.meldenor.courses.Consts;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.store.CoursesListFragment;

public class StoreFragmentAdapter extends FragmentPagerAdapter {
	
	private final SparseArray<String> courses;
	
	public StoreFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		// SparseArray keeps its keys in ascending order, so tab order follows the numeric values
		// of the list type constants, not the order of the put calls.
		this.courses = new SparseArray<String>();
		
		// Keys are the courses list types passed to CoursesListFragment
		Resources res = context.getResources();
		courses.put(Consts.CoursesListType.TOP, res.getString(R.string.tab_top));
		courses.put(Consts.CoursesListType.LATEST, res.getString(R.string.tab_latest));
		courses.put(Consts.CoursesListType.PURCHASED, res.getString(R.string.tab_purchased));
	}
	
	@Override
	public Fragment getItem(int position) {
		return CoursesListFragment.newInstance(courses.keyAt(position));
	}

	@Override
	public int getCount() {
		return courses.size();
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public CharSequence getPageTitle(int position) {
		// The title is uppercased with the default locale, hence the suppressed lint warning.
		return courses.get(courses.keyAt(position)).toUpperCase();
	}
	
	public int getCoursesListType(int position) {
		return courses.keyAt(position);
	}
}
