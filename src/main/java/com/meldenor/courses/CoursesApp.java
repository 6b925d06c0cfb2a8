/*
 * Configures the process once at startup: debug builds on Jelly Bean MR1 and later get StrictMode,
 * then the default QConfig receives the API code and client credentials, and a receiver is
 * registered that opens ProfileActivity on Client.ACTION_RELOGIN.
 */
package com.meldenor.courses;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;

import com.anddev.utils.APIUtils;
import com.meldenor.client.QConfig;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.ui.users.ProfileActivity;

public class CoursesApp extends Application {	

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		if (APIUtils.SUPPORTS_JELLYBEAN_MR1) {
			if (BuildConfig.DEBUG) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				        .detectAll()
				        .penaltyLog()
				        .build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedRegistrationObjects()
						.penaltyLog()
						.penaltyDeath()
						.build());
			}
		}
		
		super.onCreate();

		// Client settings used by the Meldenor client.
		QConfig config = QConfig.getDefault();
		config.setApiCode(QConfig.API_CODE_COURSES);
		config.setClientId("YOUR_CLIENT_ID");
		config.setClientSecret("YOUR_CLIENT_SECRET");
		config.setDebug(false);

		// The client broadcasts ACTION_RELOGIN when a token can't be renewed; ProfileActivity handles it.
		BroadcastReceiver relogin = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Copies the broadcast intent with its action and extras, retargets it at
				// ProfileActivity, and adds FLAG_ACTIVITY_NEW_TASK because the receiver's Context
				// is not an Activity.
				context.startActivity(new Intent(intent).setClass(context, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		};
		IntentFilter filter = new IntentFilter(Client.ACTION_RELOGIN);
		// The flagged overload exists from TIRAMISU on; NOT_EXPORTED keeps other apps from
		// delivering this broadcast, and older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(relogin, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(relogin, filter);
	}
}
