/*
 * Preference screen built from R.xml.preference, whose store_country entry shows the user's store
 * country as its summary and opens StoresActivity when clicked. The summary is refreshed in
 * onResume and whenever an AppUserEvent arrives on the main thread, so a change made while the
 * screen is open shows at once. The bus registration made in onCreate is undone in onDestroy.
 */
package com.meldenor.courses.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;

import de.greenrobot.event.EventBus;

public class SettingsActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener {
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		
		getSupportActionBar().setTitle(AbstractActivity.makeActionBarTitle(this, getString(R.string.app_name), getString(R.string.settings)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Registered only for AppUserEvent, whose handler is onEventMainThread below.
		EventBus.getDefault().register(this, Events.AppUserEvent.class);
		
		findPreference("store_country").setOnPreferenceClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		updateUser();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this, Events.AppUserEvent.class);
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch(item.getItemId()) {
			// The up arrow enabled in onCreate acts like back, returning to whichever screen
			// opened settings.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void updateUser() {
		findPreference("store_country").setSummary(User.getDefaultUser(this).getStoreCountryTitle());
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result;
		
		// Any other key returns false so the default preference handling applies.
		if(preference.getKey().equals("store_country")) {
			StoresActivity.startStores(this);
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	public void onEventMainThread(Events.AppUserEvent event) {
		updateUser();
	}
	
	
	public static void startSettings(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
}
