/*
 * Shows the chapters of one lesson, identified by course and topic id, as pages of a ViewPager
 * with a circle indicator. The ids, topic title and action flag come from intent extras that
 * startLesson writes; a CursorLoader fetches the chapter ids in chapter order and hands the cursor
 * to the pager adapter. Time on screen is measured from onResume to onPause and reported to both
 * the API and analytics on each pause.
 */
package com.meldenor.courses.ui.topics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.anddev.utils.APIUtils;
import com.meldenor.courses.API;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.ChaptersFragmentAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.ViewPagerUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class LessonActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_CHAPTERS = 1;
	
	/**
	 * Extra keys are prefixed with the class name; startLesson writes them and onCreate reads them
	 * back.
	 */
	private static final String EXTRA_COURSE_ID = LessonActivity.class.getName() + ".EXTRA_COURSE_ID";
	private static final String EXTRA_TOPIC_ID = LessonActivity.class.getName() + ".EXTRA_TOPIC_ID";
	private static final String EXTRA_TOPIC_TITLE = LessonActivity.class.getName() + ".EXTRA_TOPIC_TITLE";
	private static final String EXTRA_SHOW_ACTION = LessonActivity.class.getName() + ".EXTRA_SHOW_ACTION";
	
	private long courseId;
	private long topicId;
	private ChaptersFragmentAdapter adapter;
	private ViewPager pager_VP;
	private CirclePageIndicator indicator_PI;
	/**
	 * Set in onResume, so each pause reports only the time since the latest resume.
	 */
	private long startTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lesson);
		
		Intent intent = this.getIntent();
		// Missing extras fall back to id 0, a null title and showAction false.
		courseId = intent.getLongExtra(EXTRA_COURSE_ID, 0L);
		topicId = intent.getLongExtra(EXTRA_TOPIC_ID, 0L);
		String topicTitle = intent.getStringExtra(EXTRA_TOPIC_TITLE);
		boolean showAction = intent.getBooleanExtra(EXTRA_SHOW_ACTION, false);
		
		setActionBarTitle(getString(R.string.topic), getString(R.string.lesson));
		getSupportActionBar().setSubtitle(topicTitle);
		
		pager_VP = (ViewPager) findViewById(R.id.pager_VP);
		indicator_PI = (CirclePageIndicator) findViewById(R.id.indicator_PI);
		
		adapter = new ChaptersFragmentAdapter(this, getSupportFragmentManager(), courseId, topicId, showAction);
		pager_VP.setAdapter(adapter);
		ViewPagerUtils.prepareMargin(this, pager_VP);
		
		indicator_PI.setViewPager(pager_VP);
		
		getSupportLoaderManager().initLoader(LOADER_CHAPTERS, null, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		Analytics.onLessonDisplayed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// For example, a resume at 10,000 ms and a pause at 70,000 ms report 60,000 ms.
		long timeSpent = System.currentTimeMillis() - startTime;
		API.onLessonRead(this, topicId, timeSpent);
		Analytics.onLessonRead(this, timeSpent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The refresh item from the inherited menu is hidden, because this screen has no refresh.
		menu.findItem(R.id.menu_refresh).setVisible(false);
		
		return true;
	}
	
	// -------------------------------------------------------------------------
	//
    // LoaderCallbacks<Cursor>
    //
    // -------------------------------------------------------------------------

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Uri uri = null;
    	String[] projection = null;
    	String selection = null;
    	String[] selectionArgs = null;
    	String sortOrder = null;
    	
    	switch (id) {
		case LOADER_CHAPTERS:
			uri = CoursesProvider.uriCourseTopicLessonChapters(this, courseId, topicId);
			// Only chapter ids are needed here, ordered by chapters_order; selection and
			// selectionArgs stay null, so every chapter of the lesson is returned.
			projection = new String[] {
					"chapters._id"
			};
			sortOrder = "chapters_order";
			break;
		}
    	
        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	switch (loader.getId()) {
		case LOADER_CHAPTERS:
			// The indicator is shown only when there are at least two chapters; an empty cursor
			// fails moveToFirst and hides it.
			indicator_PI.setVisibility(cursor != null && cursor.moveToFirst() && cursor.getCount() > 1 ? View.VISIBLE : View.GONE);
			adapter.swapCursor(cursor);
			break;
		}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	switch (loader.getId()) {
		case LOADER_CHAPTERS:
			adapter.swapCursor(null);
			break;
		}
    }
	
	// ------------------------------------------------------------------------
	//
    // Public static method for starting activity
    //
    // ------------------------------------------------------------------------

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void startLesson(Activity activity, long courseId, long topicId, String topicTitle, boolean showAction, View scaleUpFromView) {
		Intent intent = new Intent(activity, LessonActivity.class);
		intent.putExtra(EXTRA_COURSE_ID, courseId);
		intent.putExtra(EXTRA_TOPIC_ID, topicId);
		intent.putExtra(EXTRA_TOPIC_TITLE, topicTitle);
		intent.putExtra(EXTRA_SHOW_ACTION, showAction);
		
		Bundle options = null;
		
		// On Jelly Bean and later, and only when a source view is given, the lesson scales up from
		// that view's full bounds; otherwise options stay null and the default transition is used.
		if (APIUtils.SUPPORTS_JELLYBEAN && scaleUpFromView != null) {
			ActivityOptionsCompat opts = ActivityOptionsCompat.makeScaleUpAnimation(scaleUpFromView, 0, 0, scaleUpFromView.getWidth(), scaleUpFromView.getHeight());
			options = opts.toBundle();
		}
		
		ActivityCompat.startActivity(activity, intent, options);
	}
}
