/*
 * Hosts a pager of course lists, one page per list type, and fetches server pages of courses for
 * each type when needed. refreshPages maps each list type to the next page to request; a type with
 * no entry has never been fetched, so selecting its page starts a refresh. On resume, a user who
 * is not logged in is registered unless login work is already running. While that user work runs,
 * a progress dialog is shown. Success resets the page counters and refetches, while failure closes
 * the activity. A course selected anywhere also closes the store.
 */
package com.meldenor.courses.ui.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;

import com.actionbarsherlock.view.Menu;
import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.anddev.events.WorkEvents;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.StoreFragmentAdapter;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.utils.ViewPagerUtils;
import com.viewpagerindicator.TitlePageIndicator;

public class StoreActivity extends AbstractActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Maps list type to the next page number to request. If a key is present, that type has been
	 * fetched at least once.
	 */
	private final SparseIntArray refreshPages = new SparseIntArray();

	private ViewPager pager_VP;
	private TitlePageIndicator indicator_PI;
	private StoreFragmentAdapter adapter;

	private ProgressDialog progress_PD;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_store);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		eventBus.register(this, User.CourseSelectedEvent.class);

		setActionBarTitle(getString(R.string.app_name), getString(R.string.library));

		pager_VP = (ViewPager) findViewById(R.id.pager_VP);
		indicator_PI = (TitlePageIndicator) findViewById(R.id.indicator_PI);

		adapter = new StoreFragmentAdapter(this, getSupportFragmentManager());

		ViewPagerUtils.prepareMargin(this, pager_VP);
		pager_VP.setAdapter(adapter);
		indicator_PI.setViewPager(pager_VP);
		indicator_PI.setOnPageChangeListener(this);

		progress_PD = new ProgressDialog(this);
		progress_PD.setMessage(getString(R.string.dialog_message_please_wait));

		// The page change listener is not called for the initial page, so the first list is
		// fetched by calling onPageSelected(0) directly.
		onPageSelected(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = User.getDefaultUser(this);
		// The isWorking check stops a second registration from starting when onResume runs again
		// while a login is still running.
		if (!user.isLoggedIn() && !WorkEvents.getDefault().isWorking(new Events.LoginEvent().getEventId(), true)) {
			API.register(this, null, null, null, true);
		}
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this, User.CourseSelectedEvent.class);
		// A recreated screen shows its own dialog again while the work still runs.
		progress_PD.dismiss();
		super.onDestroy();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_store).setVisible(false);
        return true;
    }

	@Override
	protected boolean refresh(boolean manually) {
		// Courses are requested only when the base refresh reports that it is fetching data. Its
		// result is returned unchanged.
		boolean fetchingData = super.refresh(manually);
		if (fetchingData) {
			int coursesListType = adapter.getCoursesListType(pager_VP.getCurrentItem());
			// Example: list type 2 after two fetches holds 2, so an automatic refresh asks for
			// page 2 and stores 3. A manual refresh asks for page 0 and stores 1.
			int page = refreshPages.get(coursesListType, 0);
			if (manually) {
				page = 0;
			}
			API.getCourses(this, page, coursesListType);
			refreshPages.put(coursesListType, page + 1);
		}
		return fetchingData;
	}

	@Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		WorkActivity.EventToTrack getCoursesEvent = new WorkActivity.EventToTrack(new Events.GetCoursesEvent(-1), true, false,
				false);
		// Only the app-user work drives the progress dialog below; course fetches are only passed
		// to the base class.
		WorkActivity.EventToTrack appUserEvent = new WorkActivity.EventToTrack(new Events.AppUserEvent(), true, false, true);
		return new WorkActivity.EventToTrack[] {getCoursesEvent, appUserEvent};
	}

	@Override
	protected void onWorkStarted(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
		super.onWorkStarted(workEvent, showProgress, isRealEvent);
		// The isShowing check avoids calling show again when the start of the work is reported
		// more than once.
		if (!progress_PD.isShowing() && workEvent instanceof Events.AppUserEvent) {
			progress_PD.show();
		}
	}

	@Override
	protected void onWorkFinished(WorkEvent workEvent, boolean showProgress, boolean isRealEvent) {
		super.onWorkFinished(workEvent, showProgress, isRealEvent);
		if (workEvent instanceof Events.AppUserEvent) {
			if (progress_PD.isShowing()){
				progress_PD.dismiss();
			}
			// Only a real event leads to a refresh or to finishing; other notifications just hide
			// the dialog.
			if (isRealEvent) {
				if (workEvent.isSucceeded()) {
					// Clearing makes every list type count as unfetched, so pages fetch from 0
					// again when selected. The current page is refreshed right away.
					refreshPages.clear();
					refresh(false);
				} else {
					// If getting the app user fails, the store closes.
					finish();
				}
			}
		}
	}

	public void onEventMainThread(Events.GetCoursesEvent event) {
		onWorkEvent(event);
	}

	public void onEventMainThread(User.CourseSelectedEvent event) {
		// Selecting a course closes the store.
		finish();
	}

	public void onEventMainThread(Events.AppUserEvent event) {
		onWorkEvent(event);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// indexOfKey returns a negative value when the type has no entry, which means it has never
		// been fetched.
		if (refreshPages.indexOfKey(adapter.getCoursesListType(position)) < 0) {
			refresh(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	public static void startStore(Context context) {
		Intent intent = new Intent(context, StoreActivity.class);
		context.startActivity(intent);
		// Logged for each call, after the start request has been sent.
		Analytics.onStoreOpened(context);
	}

}
