// Stand-in for the com.anddev library, written from its callers.
package com.anddev.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan with a given Typeface rather than a family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	/** Fakes the bold or italic that the text had but the typeface lacks. */
	private void apply(Paint paint) {
		Typeface old = paint.getTypeface();
		int missing = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
		if ((missing & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((missing & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(typeface);
	}
}
