/*
 * Base content provider that gives subclasses database access through DBHelper.getDefault and
 * shared helpers for writing synced rows. Each row is matched first by its server id column, then
 * by its local _id, and inserted when no row matched. doBulkInsert and doBulkReplace run their
 * whole batch inside one transaction, which is committed only if the loop finishes without
 * throwing. Static lookups translate between local _id and server id for any table whose server id
 * column is named after the table.
 */
package com.meldenor.courses.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.meldenor.courses.db.DBHelper;
import com.meldenor.courses.db.Tables;

public abstract class AbstractProvider extends ContentProvider {

	protected static final String TAG = "Meldenor - Provider";
	protected static final String CONTENT_URI_BASE = "content://";
	protected static final String TYPE_LIST_BASE = "vnd.android.cursor.dir/vnd.meldenor.";
	protected static final String TYPE_ITEM_BASE = "vnd.android.cursor.item/vnd.meldenor.";

	/**
	 * Built empty in onCreate, so a subclass has to register its URI patterns after calling
	 * super.onCreate; the call replaces any earlier matcher.
	 */
	protected UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		return true;
	}

	protected SQLiteDatabase getReadableDatabase() {
		return DBHelper.getDefault(getContext()).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase() {
		return DBHelper.getDefault(getContext()).getWritableDatabase();
	}

	/**
	 * The match column is the table name, an underscore and the server id suffix; for example,
	 * table courses gives courses_ followed by the suffix. A non-empty server id wins over _id.
	 * With no server id and a missing, zero or negative _id, the update is skipped and the row
	 * goes straight to insert.
	 */
	protected void doUpdateOrInsert(SQLiteDatabase db, String table, ContentValues values) {

		boolean doUpdate = false;
		long rowId = 0L;

		String column = null;
		String value = null;

		column = table + "_" + Tables.SERVER_ID_SUFFIX;
		Long localId = values.getAsLong("_id");
		String serverId = values.getAsString(column);

		// prefer matching by server id, then by local id; otherwise insert directly
		if (!TextUtils.isEmpty(serverId)) {
			value = serverId;
			doUpdate = true;
		} else if (localId != null && localId > 0L) {
			column = "_id";
			value = String.valueOf(localId);
			doUpdate = true;
		}

		// Short-circuit evaluation runs the update only when doUpdate is true. An update that
		// touches 0 rows falls through to insert, so a server row not yet stored locally is
		// created from the same values. An insert that returns a row id of 0 or less throws
		// SQLException.
		if (!doUpdate || (rowId = db.update(table, values, column + "=?", new String[] { value })) == 0) {
			rowId = db.insert(table, null, values);
			if (rowId <= 0L) {
				throw new SQLException("Failed to insert row");
			}
		}
	}

	/**
	 * Returns values.length whenever it returns, because each row either succeeds or throws; a
	 * null array throws NullPointerException. It opens no transaction itself, so the caller
	 * supplies one.
	 */
	protected int doArrayInsert(SQLiteDatabase db, String table, ContentValues[] values) {
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			doUpdateOrInsert(db, table, values[i]);
			count++;
		}
		return count;
	}

	protected int doBulkInsert(String table, ContentValues[] values) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();

		try {
			// A SQLException thrown by a failed insert is not a SQLiteException, so it skips the
			// log. The transaction is still never marked successful, and endTransaction rolls back
			// every row of the batch.
			db.beginTransaction();
			count = doArrayInsert(db, table, values);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Uses SQLite replace semantics per row: a row that conflicts on a unique key is deleted and
	 * rewritten, where doBulkInsert updates it in place. The count is the number of value sets
	 * handed to replace.
	 */
	protected int doBulkReplace(String table, ContentValues[] values) {
		int count = 0;
		SQLiteDatabase db = getWritableDatabase();

		try {
			db.beginTransaction();
			for (ContentValues cv : values) {
				db.replace(table, null, cv);
				count++;
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}

		return count;
	}

	/**
	 * Returns null when no row has that _id; the selection is qualified with the table name.
	 */
	public static String getServerID(Context context, String table, long id) {
		String serverId = null;
		SQLiteDatabase db = DBHelper.getDefault(context).getReadableDatabase();
		Cursor c = null;

		try {
			c = db.query(
					table,
					new String[] { table + "_" + Tables.SERVER_ID_SUFFIX },
					table + "._id=?",
					new String[] { String.valueOf(id) }, 
					null, 
					null,
					null);

			if (c != null && c.moveToFirst()) {
				serverId = c.getString(0);
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return serverId;
	}

	/**
	 * Returns 0 when no row carries the server id; if several rows do, the first one returned
	 * wins.
	 */
	public static long getLocalID(Context context, String table, String serverId) {
		long localId = 0L;
		SQLiteDatabase db = DBHelper.getDefault(context).getReadableDatabase();
		Cursor c = null;

		try {
			c = db.query(
					table,
					new String[] { "_id" },
					table + "_" + Tables.SERVER_ID_SUFFIX + "=?",
					new String[] { serverId }, 
					null, 
					null,
					null);

			if (c != null && c.moveToFirst()) {
				localId = c.getLong(0);
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return localId;
	}

	/**
	 * Example: a class named CoursesProvider yields the package name followed by
	 * .providers.CoursesProvider.
	 */
	protected static String getAuthority(Context context, Class<?> clazz) {
		StringBuilder builder = new StringBuilder(context.getPackageName()).append(".providers").append(".")
				.append(clazz.getSimpleName());
		return builder.toString();
	}
}
