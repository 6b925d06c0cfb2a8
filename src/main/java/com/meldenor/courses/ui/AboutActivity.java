/*
 * Shows one styled text view with the app's version name, version code and build label, read from
 * the package manager.
 */
package com.meldenor.courses.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.meldenor.courses.R;

public class AboutActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView version_TV = new TextView(this);
		int padding = getResources().getDimensionPixelSize(R.dimen.margin_normal);
		version_TV.setTextAppearance(this, R.style.TextView_Long);
		version_TV.setPadding(padding, padding, padding, padding);
		version_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			int version_code = pInfo.versionCode;
			// The version name is split on spaces, with the first token used as the version and
			// the second as the build. For example, "2.1 rc" shows version "2.1" and build "rc".
			String[] versionNameBuild = pInfo.versionName.split(" ");
			String versionName = versionNameBuild[0];
			String buildName = versionNameBuild[1];
			version_TV.setText("Version: " + versionName + "\nVersion code: " + version_code + "\nBuild: " + buildName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package lookup throws NameNotFoundException, the view is shown with no text.
		setContentView(version_TV);
	}

	public static void startAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

}
