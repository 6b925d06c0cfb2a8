/*
 * Holds app-wide constants: a log tag, a questions debug flag, a splash delay of 3000 and a
 * network page size of 20.
 */
package com.meldenor.courses;

public class Settings {
	public static final String TAG = "Meldenor";
	public static final boolean DEBUG_QUESTIONS = true;

	
	public static class App {
		public static final long SPLASH_DELAY = 3000;
	}
	
	public static class Network {
		public static final int PAGE_SIZE = 20;
	}
}
