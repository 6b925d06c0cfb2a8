package com.meldenor.courses.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.courses.CoursesStatsFragment;

/**
 * MainActivity's one tab: the courses' stats, the fragment no other screen hosts.
 */
public class MainFragmentsAdapter extends FragmentPagerAdapter {

	private final String title;

	public MainFragmentsAdapter(Context context, FragmentManager fm) {
		super(fm);
		title = context.getString(R.string.tab_stats);
	}

	@Override
	public Fragment getItem(int position) {
		return CoursesStatsFragment.newInstance();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The tab strip reads every page's title.
		return title;
	}
}
