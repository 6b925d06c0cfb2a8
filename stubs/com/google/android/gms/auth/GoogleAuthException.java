// Stand-in for Google Play services' auth exceptions (no served version fits this 2013 code).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
