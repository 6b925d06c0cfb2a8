/*
 * Shows course search results for a query that arrives in an intent extra written by startSearch.
 * The query becomes the action bar title and is passed to API.searchCourses whenever refresh runs
 * and the base refresh returns true. A CoursesListFragment of the search list type, added once
 * into container_V, displays the results. Building the options menu expands the search action view
 * and fills it with the current query. A new submit replaces searchQuery, retitles the bar and
 * refreshes again, so searchQuery is the state every path shares.
 */
package com.meldenor.courses.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.meldenor.courses.API;
import com.meldenor.courses.Consts;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.ui.store.CoursesListFragment;

public class CourseSearchActivity extends AbstractActivity {

	
	/**
	 * The key carries the class name as a prefix so it cannot clash with other activities' extras;
	 * startSearch writes it and onCreate reads it.
	 */
	private static final String EXTRA_SEARCH_QUERY = CourseSearchActivity.class.getName() + ".EXTRA_SEARCH_QUERY";
	
	
	/**
	 * Null until onCreateOptionsMenu runs, which is why hideKeyboard checks it before use.
	 */
	private SearchView search_V;
	
	
	/**
	 * Null when the activity is started without the extra, since getStringExtra returns null for a
	 * missing key.
	 */
	private String searchQuery;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_search);
		
		Intent extras = getIntent();
		searchQuery = extras.getStringExtra(EXTRA_SEARCH_QUERY);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(searchQuery);
		
		// Only on a fresh start: after recreation the fragment manager restores the list itself,
		// and adding again would stack a second one.
		if(savedInstanceState==null) {
			// list type 4 is the search list
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.container_V, CoursesListFragment.newInstance(Consts.CoursesListType.SEARCH))
				.commit();
		}
		
		// Runs on every creation, recreation included, so the search request is sent again each
		// time.
		refresh(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuItem search_MI = menu.findItem(R.id.menu_search);
		search_V = (SearchView) search_MI.getActionView();
		
		// Expanding first opens the field so the query set next is visible; passing false to
		// setQuery fills the text without submitting it.
		search_MI.expandActionView();
		search_V.setQuery(searchQuery, false);
		
		hideKeyboard();
		
		return true;
	}
	
	@Override
	protected boolean refresh(boolean force) {
		boolean hasConnection = super.refresh(force);
		if (hasConnection) {
			API.searchCourses(this, searchQuery);
		}
		
		return hasConnection;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchQuery = query;
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(searchQuery);
		
		refresh(false);
		
		hideKeyboard();
		
		return true;
	}
	
	/**
	 * Clearing focus first keeps the field from reopening the keyboard, and the field's window
	 * token tells the input manager which window to hide it from.
	 */
	private void hideKeyboard() {
		if(search_V!=null) {
			search_V.clearFocus();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_V.getWindowToken(), 0);
		}
	}
	
	
	public static void startSearch(Context context, String searchQuery) {
		Intent intent = new Intent(context, CourseSearchActivity.class);
		intent.putExtra(EXTRA_SEARCH_QUERY, searchQuery);
		context.startActivity(intent);
	}
	
}
