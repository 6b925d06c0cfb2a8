// Stand-in for the com.anddev library, written from its callers.
package com.anddev.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Loads each typeface from assets/fonts once.
 */
public class TypefaceCache {

	public static enum TypefaceCode {
		ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
		ROBOTO_BOLD("fonts/Roboto-Bold.ttf");

		private final String assetPath;

		TypefaceCode(String assetPath) {
			this.assetPath = assetPath;
		}
	}

	private static final Map<TypefaceCode, Typeface> cache = new EnumMap<TypefaceCode, Typeface>(TypefaceCode.class);

	public static synchronized Typeface getTypeface(Context context, TypefaceCode code) {
		Typeface typeface = cache.get(code);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), code.assetPath);
			cache.put(code, typeface);
		}
		return typeface;
	}
}
