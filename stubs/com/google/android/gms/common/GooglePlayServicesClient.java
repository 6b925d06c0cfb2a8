// Stand-in for Google Play services' GooglePlayServicesClient (2013 shape: onConnected() takes no Bundle).
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
	void connect();

	void disconnect();

	boolean isConnected();

	interface ConnectionCallbacks {
		void onConnected();

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
