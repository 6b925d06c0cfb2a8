// Stand-in for the com.anddev library, written from its callers.
package com.anddev.parsers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses data into rows, then stores the rows through the content providers.
 */
public abstract class Parser {

	/** The rows and objects a parse produced, by key. */
	public static class ParsedValues {

		private final Map<String, Object> values = new HashMap<String, Object>();

		/** Keeps a copy of the list, so the caller may reuse it. */
		public void putList(String key, List<ContentValues> list) {
			values.put(key, list.toArray(new ContentValues[list.size()]));
		}

		public ContentValues[] getArray(String key) {
			return (ContentValues[]) values.get(key);
		}

		public void putObject(String key, Object value) {
			values.put(key, value);
		}

		@SuppressWarnings("unchecked")
		public <T> T getObject(String key) {
			return (T) values.get(key);
		}
	}

	public void parseAndStore(Context context, Object info) throws Exception {
		ParsedValues parsedValues = new ParsedValues();
		parse(context, parsedValues, info);
		store(context, parsedValues);
	}

	protected abstract void parse(Context context, ParsedValues parsedValues, Object info) throws Exception;

	public abstract void store(Context context, ParsedValues parsedValues);

	/**
	 * Maps keyColumn to valueColumn over the rows of the query. Columns are read by index, as the
	 * value column may be table-qualified.
	 */
	protected Map<String, Long> getStringIDsMap(Context context, Uri uri, String selection, String[] selectionArgs, String keyColumn, String valueColumn) {
		Map<String, Long> map = new HashMap<String, Long>();
		Cursor c = context.getContentResolver().query(uri, new String[] { keyColumn, valueColumn }, selection, selectionArgs, null);
		if (c != null) {
			while (c.moveToNext()) {
				map.put(c.getString(0), c.getLong(1));
			}
			c.close();
		}
		return map;
	}

	/**
	 * Replaces each row's stringKey value by its id from idsMap under longKey. The stringKey is
	 * always removed, as it is no column; a value missing from the map gets no longKey.
	 */
	protected void replaceStringWithLong(ContentValues[] values, Map<String, Long> idsMap, String stringKey, String longKey) {
		for (ContentValues row : values) {
			if (row.containsKey(stringKey)) {
				Long id = idsMap.get(row.getAsString(stringKey));
				row.remove(stringKey);
				if (id != null) {
					row.put(longKey, id);
				}
			}
		}
	}
}
