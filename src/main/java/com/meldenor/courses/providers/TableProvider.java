/*
 * Serves one SQLite table, named by the subclass constructor, at one path under the provider's
 * authority. onCreate registers that path with the inherited uriMatcher. query, update and
 * bulkInsert first check the URI against it and then go straight to the table. insert and delete
 * refuse every URI, so rows are added only through bulkInsert.
 */
package com.meldenor.courses.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider for one table at the path of the same name: reads go through query(), writes
 * through bulkInsert(), which updates rows by <table>_server_id, and update().
 */
public abstract class TableProvider extends AbstractProvider {
    private static final int URI_TABLE = 1;

    private final String table;

    protected TableProvider(String table) {
        this.table = table;
    }

    @Override
    public boolean onCreate() {
        boolean result = super.onCreate();
        // The path is the bare table name, so a URI ending in /commits matches but /commits/5 does
        // not and is refused by check.
        uriMatcher.addURI(getAuthority(getContext(), getClass()), table, URI_TABLE);
        return result;
    }

    private void check(Uri uri) {
        if (uriMatcher.match(uri) != URI_TABLE) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // An unmatched URI gets null here instead of the exception the data methods throw.
        return uriMatcher.match(uri) == URI_TABLE ? TYPE_LIST_BASE + table : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor c = getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a change notified on that URI reaches anyone
        // observing this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every URI is refused, the table's own included, so new rows have to come in through
        // bulkInsert.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        check(uri);
        return doBulkInsert(table, valuesArray);
    }
}
