/*
 * Hosts the course's topic list and a side drawer, and keeps the shown course in step with the
 * default user's current course. The course comes from the launch intent, from a later intent
 * delivered to the running instance, from course-selection events or from the user record on
 * resume. refresh starts a download of the current course, whose completion events are forwarded
 * only when they match that course.
 */
package com.meldenor.courses.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.anddev.WorkActivity;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.DrawerView;

public class TopicsActivity extends AbstractActivity {
	private static final String EXTRA_COURSE_ID = TopicsActivity.class.getName() + ".EXTRA_COURSE_ID";
	private static final String FRAGMENT_TOPICS = TopicsActivity.class.getName() + ".FRAGMENT_TOPICS";
	private static final String FRAGMENT_DRAWER = TopicsActivity.class.getName() + ".FRAGMENT_DRAWER";
	
	/**
	 * 0 stands for "no course chosen"; the refresh and menu code only act on ids above 0.
	 */
	private long courseId = 0;
	
	private DrawerView drawer_V;
	private TopicsListFragment topicsList_F;
	private DrawerFragment drawer_F;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// With FLAG_ACTIVITY_SINGLE_TOP a relaunch arrives here instead of creating a new
		// instance, so the course must be re-read from the new intent.
		setCourse(intent);
		
		Analytics.onCourseTopicsOpened(this);
	}
	
	private void setCourse(Intent intent) {
		// Without the extra the user's current course is kept; the user record is written only
		// when the id really changes.
		courseId = intent.getLongExtra(EXTRA_COURSE_ID, User.getDefaultUser(this).getCurrentCourseId());
		if(User.getDefaultUser(this).getCurrentCourseId() != courseId) {
			User.getDefaultUser(this).setCurrentCourseId(this, courseId);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On a fresh start the intent's course (a notification's) is applied as in onNewIntent, before the
		// tracked events and the first refresh read the current course.
		if(savedInstanceState == null) {
			setCourse(getIntent());
		}
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_topics);
		
		// Registered here and unregistered in onDestroy, so course selections are received for the
		// activity's whole life.
		eventBus.register(this, User.CourseSelectedEvent.class);

        setActionBarTitle(getString(R.string.course), getString(R.string.topics));
        
        drawer_V = (DrawerView)findViewById(R.id.drawer_V);
        drawer_V.setListener(new DrawerView.DrawerListener() {
			@Override
			public void onDrawerOpened() {
			}
			
			@Override
			public void onDrawerClosed() {
				// Rebuilds the menu after the drawer closes so search visibility is re-evaluated.
				supportInvalidateOptionsMenu();
			}
		});
        
        topicsList_F = (TopicsListFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TOPICS);
        drawer_F = (DrawerFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_DRAWER);
        // On recreation both fragments are found again by tag, so they are added, and the first
        // refresh run, only once.
        if(topicsList_F == null) {
        	topicsList_F = TopicsListFragment.newInstance();
        	drawer_F = DrawerFragment.newInstance();
        	
        	getSupportFragmentManager()
        	.beginTransaction()
        	.add(R.id.container_V, topicsList_F, FRAGMENT_TOPICS)
        	.add(R.id.containerDrawer_V, drawer_F, FRAGMENT_DRAWER)
        	.commit();

        	refresh(false);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Picks up a course chosen elsewhere while this activity was paused.
		if(courseId != User.getDefaultUser(this).getCurrentCourseId()) {
			courseId = User.getDefaultUser(this).getCurrentCourseId();
		}

		drawer_V.closeDrawer(true);
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this, User.CourseSelectedEvent.class);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and only leaves the activity when it is already closed.
		if(drawer_V.isOpen()) {
			drawer_V.closeDrawer(true);
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem search_MI = menu.findItem(R.id.menu_search);
		search_MI.setVisible(true);
		search_MI.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		SearchView searchView = (SearchView)search_MI.getActionView();
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer_V.closeDrawer(true);
			}
		});
		
		menu.findItem(R.id.menu_store).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Search is only offered once a course is selected.
		menu.findItem(R.id.menu_search).setVisible(User.getDefaultUser(this).getCurrentCourseId() > 0);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	switch(item.getItemId()) {
    	case android.R.id.home:
    		drawer_V.toggle(true);
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
    	return result;
    }

    @Override
	protected WorkActivity.EventToTrack[] getEventsToTrack() {
		// The download event is built for the course current at call time, which is why course
		// changes call updateEventsToTrack to rebuild this list.
		WorkActivity.EventToTrack installCourseEvent = new WorkActivity.EventToTrack(new Events.DownloadCourseEvent(User.getDefaultUser(this).getCurrentCourseId()), true, false, false);
		WorkActivity.EventToTrack appUserEvent = new WorkActivity.EventToTrack(new Events.AppUserEvent(), true, false, true);
		return new WorkActivity.EventToTrack[] {installCourseEvent, appUserEvent};
	}
	
	@Override
    protected boolean refresh(boolean force) {
		// The result of the superclass refresh gates the download and is returned unchanged.
		boolean hasConnection = super.refresh(force);
		
		long currentCourseId = User.getDefaultUser(this).getCurrentCourseId();
		// Without a selected course, or without a connection, nothing is downloaded.
		if(hasConnection && currentCourseId > 0) {
	    	API.downloadCourse(this, currentCourseId, force);
		}
		
    	return hasConnection;
    }
	
    @Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting is consumed with no action because filtering already happens on each text
		// change.
		return true; 
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if(topicsList_F != null) {
			// Each change of the search text is passed on as the topic list's query.
			topicsList_F.setQuery(newText);
		}
		return true;
	}
	
	public void onEventMainThread(Events.DownloadCourseEvent event) {
		// Download events for any other course are ignored.
		if(event.courseId == User.getDefaultUser(this).getCurrentCourseId()) {
			onWorkEvent(event);
		}
	}
	
	public void onEventMainThread(User.CourseSelectedEvent event) {
		drawer_V.closeDrawer(true);
		courseId = event.courseId;
		updateEventsToTrack();
	}
	
	public void onEventMainThread(Events.AppUserEvent event) {
		if(event.isSucceeded()) {
			updateEventsToTrack();
			// After a successful user event the tracked events are rebuilt and the course download
			// is retried.
			refresh(false);
		}
	}
	
	public static void startTopics(Context context) {
		// Passing 0 adds no course extra, so the activity keeps the user's current course.
		context.startActivity(getStartTopicsIntent(context, 0));
    	Analytics.onCourseTopicsOpened(context);
	}

	public static Intent getStartTopicsIntent(Context context, long courseId) {
		Intent intent = new Intent(context, TopicsActivity.class);
		if(courseId > 0) {
			intent.putExtra(EXTRA_COURSE_ID, courseId);
		}
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task through onNewIntent
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
