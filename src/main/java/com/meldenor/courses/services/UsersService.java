/*
 * Carries out account and store requests against the default API client, in the background, chosen
 * by a request-type code. doWork runs the call named by rt and reads its inputs from the intent's
 * extras. getWorkEvent maps the same code to the event that reports the work. Both switches cover
 * the same nine codes, and an unknown code does nothing and gets a null event.
 */
package com.meldenor.courses.services;

import android.content.Intent;

import com.anddev.events.WorkEvent;
import com.meldenor.client.QClient;
import com.meldenor.client.internal.Client;
import com.meldenor.courses.parsers.StoresParser;

import org.json.JSONArray;

import java.net.HttpURLConnection;

public class UsersService extends AbstractService {

	public static final int RT_REGISTER = 1;
	public static final int RT_LOGIN = 2;
	public static final int RT_LOGIN_GOOGLE = 3;
	public static final int RT_LOGIN_FACEBOOK = 4;
	public static final int RT_REISSUE_PASSWORD = 5;
	public static final int RT_LOGOUT = 6;
	public static final int RT_GET_STORES = 7;
	public static final int RT_UPDATE_USER = 8;
	public static final int RT_GET_USER = 9;

	public static final String EXTRA_EMAIL = UsersService.class.getName() + ".EXTRA_EMAIL";
	public static final String EXTRA_PASSWORD = UsersService.class.getName() + ".EXTRA_PASSWORD";
	public static final String EXTRA_NAME = UsersService.class.getName() + ".EXTRA_NAME";
	public static final String EXTRA_IS_GUEST = UsersService.class.getName() + ".EXTRA_IS_GUEST";
	public static final String EXTRA_ACCOUNT_NAME = UsersService.class.getName() + ".EXTRA_ACCOUNT_NAME";
	public static final String EXTRA_FACEBOOK_TOKEN = UsersService.class.getName() + ".EXTRA_FACEBOOK_TOKEN";
	public static final String EXTRA_STORE_CODE = UsersService.class.getName() + ".EXTRA_STORE_CODE";

	@Override
	protected void doWork(Intent i, int rt, long now, long lastWorkTime) throws Exception {
		QClient client = QClient.getDefault(getApplicationContext());

		switch (rt) {
		case RT_REGISTER:
			// The guest flag defaults to false when the extra is absent. The two trailing
			// arguments, used for social sign-in below, stay null for a plain registration.
			client.register(i.getStringExtra(EXTRA_EMAIL), null, i.getStringExtra(EXTRA_PASSWORD), i.getStringExtra(EXTRA_NAME), i.getBooleanExtra(EXTRA_IS_GUEST, false), null, null);
			break;
		case RT_LOGIN:
			client.login(i.getStringExtra(EXTRA_EMAIL), i.getStringExtra(EXTRA_PASSWORD));
			break;
		case RT_LOGIN_GOOGLE:
			// Google and Facebook sign-in both go through register with every other argument empty
			// and the guest flag false: the account name goes second to last here, and the token
			// goes last below.
			client.register(null, null, null, null, false, i.getStringExtra(EXTRA_ACCOUNT_NAME), null);
			break;
		case RT_LOGIN_FACEBOOK:
			client.register(null, null, null, null, false, null, i.getStringExtra(EXTRA_FACEBOOK_TOKEN));
			break;
		case RT_REISSUE_PASSWORD:
			client.reissuePassword(i.getStringExtra(EXTRA_EMAIL));
			break;
		case RT_LOGOUT:
			client.logout();
			break;
		case RT_GET_STORES:
			Client.MeldenorResponse response = client.getStores();
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Only a 200 response is parsed and stored, so any other code leaves the stored
				// stores as they are. A 200 whose body is not a JSON array throws JSONException
				// out of doWork.
				new StoresParser().parseAndStore(getApplicationContext(), new JSONArray(response.getResponseData()));
			}
			break;
		case RT_UPDATE_USER:
			client.updateUser(i.getStringExtra(EXTRA_EMAIL), null, i.getStringExtra(EXTRA_PASSWORD), i.getStringExtra(EXTRA_NAME), i.getStringExtra(EXTRA_STORE_CODE));
			break;
		case RT_GET_USER:
			// Fetches the user and passes that response straight to the client's
			// onGetAuthorizedUser, with null as the second argument.
			client.onGetAuthorizedUser(client.getUser(), null);
			break;
		default:
			break;
		}
	}

	@Override
	protected WorkEvent getWorkEvent(Intent i, int rt) {
		WorkEvent wev = null;

		switch (rt) {
		case RT_REGISTER:
			// The guest flag is read with the same false default as in doWork, so the event
			// reports the kind of registration that was actually sent.
			wev = new Events.RegisterEvent(i.getBooleanExtra(EXTRA_IS_GUEST, false));
			break;
		case RT_LOGIN:
			wev = new Events.LoginEvent();
			break;
		case RT_LOGIN_GOOGLE:
			wev = new Events.LoginGoogleEvent();
			break;
		case RT_LOGIN_FACEBOOK:
			wev = new Events.LoginFacebookEvent();
			break;
		case RT_REISSUE_PASSWORD:
			wev = new Events.ReissuePasswordEvent();
			break;
		case RT_LOGOUT:
			wev = new Events.LogoutEvent();
			break;
		case RT_GET_STORES:
			wev = new Events.GetStoresEvent();
			break;
		case RT_UPDATE_USER:
			wev = new Events.UpdateUserEvent();
			break;
		case RT_GET_USER:
			wev = new Events.GetUserEvent();
			break;
		default:
			break;
		}

		return wev;
	}

}
