/*
 * Formats the custom q_ tags while Html.fromHtml builds styled text: a bold typeface,
 * upper-casing, and text at 2x or 1.5x size. On each opening tag, handleTag records the current
 * output length under the tag name. On the matching closing tag, it formats the text from that
 * start to the current end. A second opening of the same tag before its close replaces the
 * recorded start.
 */
package com.meldenor.courses.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.anddev.utils.CustomTypefaceSpan;
import com.anddev.utils.TypefaceCache;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

/** Custom tag handler for the q_* tags: bold, upper case, big and large text */
public class CustomTagHandler implements Html.TagHandler {

	/** Bold like &lt;b> */
	public static final String TAG_BOLD = "q_bold";
	public static final String TAG_UPPER_CASE = "q_upper";
	public static final String TAG_BIG = "q_big";
	public static final String TAG_LARGE = "q_large";
	/**
	 * Maps each tag name to the output length at its opening. Entries are only overwritten by the
	 * next opening and are never removed.
	 */
	protected final Map<String, Integer> indexMap = new HashMap<String, Integer>();
	protected Context context;

	public CustomTagHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

		if (opening) {
			// Every opening is recorded, even for tags this class ignores. A closing tag needs its
			// opening first, because a missing entry makes indexMap.get return null and unboxing
			// that null throws.
			indexMap.put(tag, output.length());
		}

		if (tag.equals(CustomTagHandler.TAG_BOLD)) {
			if (!opening) {
				output.setSpan(new CustomTypefaceSpan("sans-serif", TypefaceCache.getTypeface(context, TypefaceCache.TypefaceCode.ROBOTO_BOLD)), indexMap.get(tag), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		} else if (tag.equals(TAG_UPPER_CASE)) {
			if (!opening) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
			    builder.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

			    // the AllCaps filter upper-cases the appended text
			    builder.append(output.subSequence(indexMap.get(tag), output.length()));

			    // The tagged range is swapped for its capitalised copy, so the new text ends at
			    // the current end of output.
			    output.replace(indexMap.get(tag), output.length(), builder);
			}
			
		} else if (tag.equals(TAG_BIG)) {
			if (!opening) {
				// Example: for "ab<q_big>cd</q_big>" the opening records 2 and the close sees
				// length 4, so "cd" is doubled in size.
				output.setSpan(new RelativeSizeSpan(2f), indexMap.get(tag), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		} else if (tag.equals(TAG_LARGE)) {
			if (!opening) {
				output.setSpan(new RelativeSizeSpan(1.5f), indexMap.get(tag), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

	}

}
