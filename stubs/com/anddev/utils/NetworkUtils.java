// Stand-in for the com.anddev library, written from its callers.
package com.anddev.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean hasNewtorkConnection(Context context) {
		return connectedType(context) != -1;
	}

	public static boolean isWifi(Context context) {
		return connectedType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile(Context context) {
		return connectedType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/** The type of the active network if it is connected, else -1. */
	private static int connectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
