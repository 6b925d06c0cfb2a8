package com.meldenor.courses;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
