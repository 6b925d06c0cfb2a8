/*
 * Base activity that screens extend for shared behaviour: Up navigation, analytics tracking from
 * onStart to onStop, a common options menu, a refresh broadcast, error banners and a two-part
 * action bar title. refresh posts a RefreshEvent on the event bus, and each resumed
 * AbstractFragment receives it and refreshes itself. Subclasses name their parent screens in
 * setupParentActivities and can show the search and about items hidden here.
 */
package com.meldenor.courses.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.anddev.WorkActivity;
import com.anddev.events.WorkEvent;
import com.anddev.utils.CustomTypefaceSpan;
import com.anddev.utils.NetworkUtils;
import com.anddev.utils.TypefaceCache;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.Analytics;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.search.CourseSearchActivity;
import com.meldenor.courses.ui.settings.SettingsActivity;
import com.meldenor.courses.ui.store.StoreActivity;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class AbstractActivity extends WorkActivity implements SearchView.OnQueryTextListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopTracking in onStop, so tracking covers the time the activity is visible.
		Analytics.startTracking(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopTracking(this);
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.common, menu);
		MenuItem search_MI = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) search_MI.getActionView();
		searchView.setOnQueryTextListener(this);
		// Search and about are hidden for every screen, and subclasses that want them must make
		// them visible again. The search view keeps this activity as its listener either way.
		search_MI.setVisible(false);
		MenuItem about_MI = menu.findItem(R.id.menu_about);
		about_MI.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			TaskStackBuilder tsb = TaskStackBuilder.create(this);
			// Add all of this activity's parents to the back stack
			setupParentActivities(tsb);
			// setupParentActivities adds nothing by default, so the count is 0 and the back-press
			// branch runs unless a subclass adds parents.
			int intentCount = tsb.getIntentCount();
			if (intentCount > 0) {
				// The last intent in the builder is treated as the direct parent.
				Intent upIntent = tsb.getIntents()[intentCount - 1];
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// If we have to create the task, navigate up with the tsb (TaskStackBuilder)
					tsb.startActivities();
					finish();
				} else {
					// Navigate up to the closest parent
					NavUtils.navigateUpTo(this, upIntent);
				}
			} else { // we do not have a parent activity, so just go back
				onBackPressed();
			}
			// Up navigation returns here without calling the superclass.
			return handled;
		case R.id.menu_store:
			StoreActivity.startStore(this);
			break;
		case R.id.menu_refresh:
			refresh(true);
			break;
		case R.id.menu_settings:
			SettingsActivity.startSettings(this);
			break;
		case R.id.menu_about:
			AboutActivity.startAbout(this);
			break;
		default:
			break;
		}
		// Other items still pass to the superclass after any launch above, and its result replaces
		// the true set earlier.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	protected boolean refresh(boolean force) {
		// The return value reports connectivity even when force is false, in which case nothing is
		// posted or shown.
		boolean hasConnection = NetworkUtils.hasNewtorkConnection(this);
		if (force) {
			if (NetworkUtils.hasNewtorkConnection(this)) {
				// post to all fragments
				eventBus.post(new RefreshEvent());
			} else {
				Crouton.showText(this, R.string.toast_no_internet, Style.INFO);
			}
		}
		return hasConnection;
	}

	protected void setupParentActivities(TaskStackBuilder tsb) {
	}

	protected void onRequestFailed(WorkEvent workEvent) {
		// Only finished, failed events produce a message. Null, running or succeeded events are
		// ignored.
		if (workEvent != null && workEvent.isFinished() && !workEvent.isSucceeded()) { 
			if (workEvent.exception != null) {
				// Auth exceptions the user can recover from are left silent here.
				if (workEvent.exception instanceof UserRecoverableAuthException) {
					// auth errors are not shown here
				} else if (workEvent.exception instanceof Client.MeldenorRequestException) {
					// show alert
					showAlert(((Client.MeldenorRequestException) workEvent.exception).errorMessage);
				} else {
					showAlert(getString(R.string.toast_unknown_error));
				}
			} else { // unknown error
				showAlert(getString(R.string.toast_unknown_error));
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------

	protected void showAlert(String text) {
		// Cancelling first keeps only the newest banner on screen; showInfo and showConfirmation
		// follow the same pattern.
		Crouton.cancelAllCroutons();
		Crouton.showText(this, text, Style.ALERT);
	}
	
	protected void showInfo(String text) {
		Crouton.cancelAllCroutons();
		Crouton.showText(this, text, Style.INFO);
	}
	
	protected void showConfirmation(String text) {
		Crouton.cancelAllCroutons();
		Crouton.showText(this, text, Style.CONFIRM);
	}

	// -------------------------------------------------------------------------------------------------------

	protected void setActionBarTitle(String firstPart, String secondPart) {
		getSupportActionBar().setTitle(makeActionBarTitle(this, firstPart, secondPart));
	}

	@SuppressLint("DefaultLocale")
	public static CharSequence makeActionBarTitle(Context context, String firstPart, String secondPart) {
		// Both parts are upper-cased and joined with no separator. Span offsets come from the
		// original part lengths.
		String title = firstPart.toUpperCase() + secondPart.toUpperCase();
		SpannableStringBuilder ssb = new SpannableStringBuilder(title);
		// For example, "my" and "courses" give "MYCOURSES": a light typeface on 0–2, and a bold
		// typeface plus the accent colour on 2–9.
		ssb.setSpan(new CustomTypefaceSpan("sans-serif", TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_LIGHT)), 0, firstPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new CustomTypefaceSpan("sans-serif", TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_BOLD)), firstPart.length(), firstPart.length() + secondPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.q_accent)), firstPart.length(), firstPart.length() + secondPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	// -------------------------------------------------------------------------------------------------------

	@Override
	public boolean onQueryTextSubmit(String newText) {
		// Empty or null queries do not open search. Returning true marks the submit as handled
		// either way.
		if (!TextUtils.isEmpty(newText)) {
			CourseSearchActivity.startSearch(this, newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes are consumed without any action.
		return true;
	}

	// -------------------------------------------------------------------------------------------------------

	public static class RefreshEvent {
	}
}
