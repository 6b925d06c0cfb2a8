// Shim: Crouton's Style under its pre-1.6 package name, handing on to the served
// de.keyboardsurfer.android.widget.crouton.Style.
package de.neofonie.mobile.app.android.widget.crouton;

public final class Style {
	public static final Style ALERT = new Style(de.keyboardsurfer.android.widget.crouton.Style.ALERT);
	public static final Style CONFIRM = new Style(de.keyboardsurfer.android.widget.crouton.Style.CONFIRM);
	public static final Style INFO = new Style(de.keyboardsurfer.android.widget.crouton.Style.INFO);

	final de.keyboardsurfer.android.widget.crouton.Style style;

	private Style(de.keyboardsurfer.android.widget.crouton.Style style) {
		this.style = style;
	}
}
