/*
 * Turns the JSON array of stores into rows with server id, title and flag URL, and bulk-inserts
 * them through the stores provider. parse fills ParsedValues under KEY_STORES, and store reads it
 * back and always notifies observers of the stores URI, even when nothing was inserted.
 */
package com.meldenor.courses.parsers;

import android.content.ContentValues;
import android.content.Context;

import com.anddev.parsers.Parser;
import com.meldenor.courses.providers.StoresProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoresParser extends Parser {
	
    /**
     * Public so other code can read the parsed store rows from ParsedValues under the same key.
     */
    public static final String KEY_STORES = "KEY_STORES";

    @Override
    protected void parse(Context context, ParsedValues parsedValues, Object info) throws Exception {
        JSONObject jObject;
        JSONArray jArray = (JSONArray) info;
        ContentValues values;
        // A null array leaves KEY_STORES unset, and the null check in store then skips the insert.
        if(jArray != null )
        {
        	List<ContentValues> storesList = new ArrayList<>();
        	for (int i = 0; i < jArray.length(); i++) {
        		jObject = jArray.getJSONObject(i);

        		values = new ContentValues();
        		values.put("stores_server_id", jObject.getString(JTags.Stores.SERVER_ID));
        		values.put("stores_title", jObject.getString(JTags.Stores.TITLE));
        		values.put("stores_flag_url", jObject.getString(JTags.Stores.FLAG_URL));

        		storesList.add(values);
        	}
        	parsedValues.putList(KEY_STORES, storesList);
        }
    }

    @Override
    public void store(Context context, ParsedValues parsedValues) {
        ContentValues[] valuesArray = parsedValues.getArray(KEY_STORES);
        // Also covers an empty JSON array, which yields an empty list.
        if (valuesArray != null && valuesArray.length > 0) {
            context.getContentResolver().bulkInsert(StoresProvider.uriBulkStores(context), valuesArray);
        }

        // notify change
        context.getContentResolver().notifyChange(StoresProvider.uriStores(context), null);
    }
}
