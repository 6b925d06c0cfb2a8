/*
 * Parses a single user JSON object into one users row and writes it through the users provider's
 * bulk URI, then notifies observers of the users URI. parse() files the row under KEY_USER, and
 * store() reads it back from there.
 */
package com.meldenor.courses.parsers;

import android.content.ContentValues;
import android.content.Context;

import com.anddev.parsers.Parser;
import com.meldenor.courses.providers.UsersProvider;

import org.json.JSONObject;

public class UserParser extends Parser {
	/**
	 * Public, so other code can read the parsed row from ParsedValues.
	 */
	public static final String KEY_USER = "KEY_USER";

	@Override
	protected void parse(Context context, ParsedValues parsedValues, Object data) throws Exception {
		JSONObject userData = (JSONObject) data;
		
		ContentValues user = new ContentValues();
		parseUser(userData, user);

		parsedValues.putObject(KEY_USER, user);
	}

	@Override
	public void store(Context context, ParsedValues parsedValues) {
		context.getContentResolver().bulkInsert(UsersProvider.uriBulkUsers(context), new ContentValues[] {parsedValues.getObject(KEY_USER)});
		context.getContentResolver().notifyChange(UsersProvider.uriUsers(context), null);
	}
	
	/**
	 * Only username is read with optString, so a missing username does not throw; the other three
	 * fields are required.
	 */
	public static void parseUser(JSONObject userData, ContentValues user) throws Exception {
		user.put("users_server_id", userData.getString("id"));
		user.put("users_USERNAME", userData.optString("username"));
		user.put("users_url_icon", userData.getString("profile_image_url"));
		user.put("users_name", userData.getString("display_name"));
	}
}
