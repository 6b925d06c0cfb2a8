// Stand-in for Google Play services' GoogleAuthUtil: Google's sign-in service can't be reached here,
// so it hands out a token of the form "gtoken-<account>", which the API stand-in's userinfo check accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String TOKEN_PREFIX = "gtoken-";

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account");
		}
		return TOKEN_PREFIX + accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
