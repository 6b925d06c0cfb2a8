/*
 * Formats a positive price as a pound amount with two decimals, so 4.5 becomes £4.50. Zero or less
 * returns strFree unchanged.
 */
package com.meldenor.courses.utils;

import android.annotation.SuppressLint;

public class PriceUtils {

	@SuppressLint("DefaultLocale")
	public static String getPriceFormatted(double price, String strFree) {
		if(price > 0) {
			return String.format("%s%.2f", "\u00A3", price);
		} else {
			return strFree;
		}
	}
}
