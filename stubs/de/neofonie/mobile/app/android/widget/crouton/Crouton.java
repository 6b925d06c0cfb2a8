// Shim: Crouton under its pre-1.6 package name, handing on to the served
// de.keyboardsurfer.android.widget.crouton.Crouton.
package de.neofonie.mobile.app.android.widget.crouton;

import android.app.Activity;

/**
 * Only three Crouton calls; each hands on the wrapped served Style.
 */
public final class Crouton {
	public static void showText(Activity activity, int textResourceId, Style style) {
		de.keyboardsurfer.android.widget.crouton.Crouton.showText(activity, textResourceId, style.style);
	}

	public static void showText(Activity activity, CharSequence text, Style style) {
		de.keyboardsurfer.android.widget.crouton.Crouton.showText(activity, text, style.style);
	}

	public static void cancelAllCroutons() {
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}
}
