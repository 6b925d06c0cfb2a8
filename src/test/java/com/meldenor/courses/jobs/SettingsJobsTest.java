/*
 * Opens the settings, About and Main screens through their static start methods and checks what
 * they show: picking a store country and seeing the summary change, the About text, and Main's tab
 * strip. Each screen is built with open() from the intent the start method issued.
 * Device.runServices lets the store list load and the chosen country be saved.
 */
package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.AboutActivity;
import com.meldenor.courses.ui.MainActivity;
import com.meldenor.courses.ui.settings.SettingsActivity;
import com.meldenor.courses.ui.settings.StoresActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListView;

/** Job J37 (store country) and the screens only an intent reaches: About and Main's tab strip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends InstalledCourse {

	@Test
	@SuppressWarnings("deprecation")
	public void choosingAStoreCountryChangesTheAccountsStore() throws Exception {
		SettingsActivity.startSettings(home());
		SettingsActivity settings = open(SettingsActivity.class);
		Preference country = settings.findPreference("store_country");
		assertEquals("United States", country.getSummary().toString());
		// Clicking item 0 of the preference list must start StoresActivity, which open() then
		// builds.
		shadowOf(settings.getListView()).performItemClick(0);

		Activity stores = open(StoresActivity.class);
		// The store list loads through the services before a row is looked up by its text.
		Device.runServices(app);
		ShadowListView list = shadowOf((ListView) stores.findViewById(R.id.list_V));
		list.performItemClick(list.findIndexOfItemContainingText("Deutschland"));
		Device.runServices(app);
		// Picking Deutschland must finish the stores screen, and the same Preference object must
		// then show the new summary.
		assertTrue(stores.isFinishing());
		assertEquals("Deutschland", country.getSummary().toString());
	}

	@Test
	public void aboutShowsTheVersionItsBuildAndCode() throws Exception {
		AboutActivity.startAbout(home());
		ViewGroup content = (ViewGroup) open(AboutActivity.class).findViewById(android.R.id.content);
		// The About text is the content view's first child, with its three lines joined by
		// newlines.
		assertEquals("Version: 1.0\nVersion code: 1\nBuild: b1", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void mainsTabStripShowsItsStatsPage() throws Exception {
		MainActivity.startMain(home());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) open(MainActivity.class).findViewById(R.id.indicator_PI)).getChildAt(0);
		// The indicator's first child holds the tabs: exactly one, titled Stats.
		assertEquals(1, tabs.getChildCount());
		assertEquals("Stats", ((TextView) tabs.getChildAt(0)).getText().toString());
	}
}
