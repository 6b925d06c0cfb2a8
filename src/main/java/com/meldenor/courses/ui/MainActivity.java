/*
 * Home screen that shows swipeable pages of fragments from MainFragmentsAdapter under a tab strip
 * tinted with the accent colour.
 */
package com.meldenor.courses.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.MainFragmentsAdapter;

public class MainActivity extends AbstractActivity {

	private PagerSlidingTabStrip indicator_PI;
	private ViewPager pager_VP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		indicator_PI = (PagerSlidingTabStrip) findViewById(R.id.indicator_PI);
		pager_VP = (ViewPager) findViewById(R.id.pager_VP);
		pager_VP.setAdapter(new MainFragmentsAdapter(this, getSupportFragmentManager()));
		// The adapter is set on the pager before binding, so the strip can read the pages from it.
		indicator_PI.setViewPager(pager_VP);
		indicator_PI.setIndicatorColorResource(R.color.q_accent);
	}

	// --Activity Entry Methods---------------------------------------------------------------------------------------
	public static void startMain(Context context) {
		context.startActivity(getStartMainIntent(context));
	}

	public static Intent getStartMainIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task. It closes the
		// activities above it and delivers the intent to that instance instead of creating a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
