/*
 * Opens a pager of courses from one list and scrolls it to the course the user tapped. startCourse
 * packs the course id and list type into the intent and logs the opening with Analytics. onCreate
 * reads them back, attaches a CourseFragmentAdapter to the pager and starts a loader whose
 * selection depends on the list type. When the cursor arrives it goes to the adapter, and on the
 * first non-empty load the pager jumps to the row whose _id matches courseId. A
 * User.CourseSelectedEvent from the bus closes the activity.
 */
package com.meldenor.courses.ui.store;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.adapters.CourseFragmentAdapter;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.utils.ViewPagerUtils;

public class CourseActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	
	private static final int LOADER_COURSES = 1;
	
	/**
	 * Both keys carry the class name as a prefix; startCourse writes them and onCreate reads them.
	 */
	private static final String EXTRA_COURSE_ID = CourseActivity.class.getName() + ".EXTRA_COURSE_ID";
	private static final String EXTRA_COURSES_LIST_TYPE = CourseActivity.class.getName() + ".EXTRA_COURSES_LIST_TYPE";
	
	
	private CourseFragmentAdapter adapter;
	
	private ViewPager pager_VP;
	
	
	/**
	 * Defaults to 0 when the extra is absent, which matches a row only if some course has _id 0.
	 */
	private long courseId;
	/**
	 * Defaults to -1 when the extra is missing; no case in onCreateLoader matches it, so the query
	 * has no selection and no order and returns every course.
	 */
	private int coursesListType;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A transparent window background lets whatever is beneath show through wherever the
		// layout draws nothing.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		setContentView(R.layout.activity_course);
		
		// onDestroy unregisters the same event class, so registration and removal stay paired.
		eventBus.register(this, User.CourseSelectedEvent.class);
		
		Intent intent = getIntent();
		courseId = intent.getLongExtra(EXTRA_COURSE_ID, 0);
		coursesListType = intent.getIntExtra(EXTRA_COURSES_LIST_TYPE, -1);
		
		setActionBarTitle(getString(R.string.app_name), getString(R.string.library));
		
		pager_VP = (ViewPager) findViewById(R.id.pager_VP);
		adapter = new CourseFragmentAdapter(this, getSupportFragmentManager());
		pager_VP.setAdapter(adapter);
		ViewPagerUtils.prepareMargin(this, pager_VP);
		
		// Started after pager and adapter exist, since onLoadFinished uses both.
		getSupportLoaderManager().initLoader(LOADER_COURSES, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// don't show the store, refresh and settings items here
		menu.findItem(R.id.menu_store).setVisible(false);
		menu.findItem(R.id.menu_refresh).setVisible(false);
		menu.findItem(R.id.menu_settings).setVisible(false);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		eventBus.unregister(this, User.CourseSelectedEvent.class);
		
		super.onDestroy();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		switch(id) {
			case LOADER_COURSES:
				uri = CoursesProvider.uriCourses(this);
				// Only the id column is read, which is all that onLoadFinished compares against.
				projection = new String[] {
					"courses._id"
				};
				// list types: 1 featured, 2 latest, 3 purchased, 4 search
				switch(coursesListType) {
					case 1:
						selection = "courses_is_top=?";
						selectionArgs = new String[] {
							"1"
						};
						sortOrder = "courses_order";
						break;
					case 2:
						selection = "courses_is_latest=?";
						selectionArgs = new String[] {
							"1"
						};
						// Newest first: courses_date in descending order.
						sortOrder = "courses_date desc";
						break;
					case 3:
						selection = "courses_is_purchased=?";
						selectionArgs = new String[] {
							"1"
						};
						sortOrder = "courses_title";
						break;
					case 4:
						selection = "courses_is_search=?";
						selectionArgs = new String[] {
							"1"
						};
						sortOrder = "courses_title";
						break;
				}
				break;
		}
		
		return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		
		// The jump runs only once, because the loader is abandoned after the first non-empty
		// cursor and later reloads keep the page the user moved to; an empty cursor is not
		// abandoned, so a later load can still jump.
		if(!loader.isAbandoned() && cursor!=null && cursor.moveToFirst()) {
			int iId = cursor.getColumnIndex("_id");
			
			// Walks rows until an id matches; if courseId is in the third row, setCurrentItem(2,
			// false) jumps there without animation, and with no match the pager stays on page 0.
			do {
				long id = cursor.getLong(iId);
				
				if(id==courseId) {
					pager_VP.setCurrentItem(cursor.getPosition(), false);
					break;
				}
			} while(cursor.moveToNext());
			
			// only select the initial course once
			loader.abandon();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	/**
	 * Selecting a course closes this detail pager.
	 */
	public void onEventMainThread(User.CourseSelectedEvent event) {
		this.finish();
	}
	
	
	public static void startCourse(Context context, long courseId, int coursesListType) {
		Intent intent = new Intent(context, CourseActivity.class);
		intent.putExtra(EXTRA_COURSE_ID, courseId);
		intent.putExtra(EXTRA_COURSES_LIST_TYPE, coursesListType);
		context.startActivity(intent);
		
		Analytics.onStoreCourseDetailOpened(context);
	}
	
}
