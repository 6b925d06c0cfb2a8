// Stand-in for Google+ sign-in's PlusClient (no served version has it): it connects at once with
// the device's first Google account, or a local one where the device has none, and calls back.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
	static final String DEFAULT_ACCOUNT = "user@gmail.com";

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private String accountName;
	private boolean connected;

	PlusClient(Context context, ConnectionCallbacks callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	@Override
	public void connect() {
		if (accountName == null) {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			accountName = accounts.length > 0 ? accounts[0].name : DEFAULT_ACCOUNT;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				callbacks.onConnected();
			}
		});
	}

	@Override
	public void disconnect() {
		if (connected) {
			connected = false;
			callbacks.onDisconnected();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	public void clearDefaultAccount() {
		accountName = null;
	}

	public String getAccountName() {
		return accountName;
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;

		/**
		 * The listener is dropped, so no failure is ever reported, unlike Play services, which
		 * calls onConnectionFailed when connecting fails.
		 */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
			this.context = context;
			this.callbacks = callbacks;
		}

		/**
		 * The named activity types are ignored here.
		 */
		public Builder setVisibleActivities(String... activities) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(context, callbacks);
		}
	}
}
