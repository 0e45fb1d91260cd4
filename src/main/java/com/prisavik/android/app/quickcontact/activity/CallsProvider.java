/*
 * Serves a SQLite table named "Calls" through two URI paths under one authority: "call" for the
 * whole table and "call/#" for a single row. The CallLogDatabase helper is created in onCreate,
 * and every operation gets its writable database from it, so onCreate must run before any other
 * call. Insert and delete always notify observers of the change, and update notifies them when a
 * row was affected. Query instead ties its cursor to the request URI for change notification.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.prisavik.android.app.quickcontact.common.CallLogColumns;
import com.prisavik.android.app.quickcontact.common.CallLogDatabase;

import java.util.HashMap;

/*
 * this class defines the operation for call log database: add,delete,update,query
 */
public class CallsProvider extends ContentProvider {

    /**
     * Set only in onCreate; every operation opens its database through this helper.
     */
    private CallLogDatabase dbHelper;

    /**
     * Built once in the static block. Delete, query and update all switch on its result and throw
     * IllegalArgumentException for NO_MATCH; insert does not consult it.
     */
    private static UriMatcher uriMatcher;

    /**
     * Each listed column maps to itself, so a query that names one of these columns gets it passed
     * through under the same name.
     */
    private static HashMap projectionMap;

    // uri operations constants
    private static final int ALL = 1;
    /**
     * Codes returned by uriMatcher: ALL for the "call" path and SINGLE for "call/" followed by a
     * numeric id.
     */
    private static final int SINGLE = 2;

    // initialize uri matcher and projection map
    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Calls", "call", ALL);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Calls", "call/#", SINGLE);

        projectionMap = new HashMap();
        projectionMap.put(CallLogColumns.COLUMN_ID, CallLogColumns.COLUMN_ID);
        projectionMap.put(CallLogColumns.COLUMN_NUMBER, CallLogColumns.COLUMN_NUMBER);
        projectionMap.put(CallLogColumns.COLUMN_DATE, CallLogColumns.COLUMN_DATE);
        projectionMap.put(CallLogColumns.COLUMN_DURATION, CallLogColumns.COLUMN_DURATION);
        projectionMap.put(CallLogColumns.COLUMN_TYPE, CallLogColumns.COLUMN_TYPE);
        projectionMap.put(CallLogColumns.COLUMN_CACHED_NAME, CallLogColumns.COLUMN_CACHED_NAME);
        projectionMap.put(CallLogColumns.COLUMN_CACHED_NUMBER_TYPE,
                CallLogColumns.COLUMN_CACHED_NUMBER_TYPE);
        projectionMap
                .put(CallLogColumns.COLUMN_CACHED_NUMBER_LABEL, CallLogColumns.COLUMN_CACHED_NUMBER_LABEL);
        projectionMap.put(CallLogColumns.COLUMN_HAS_MENO, CallLogColumns.COLUMN_HAS_MENO);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        // In the SINGLE case, "call/15" has path segments ["call", "15"], so get(1) is "15". The
        // where clause then becomes the id column "=15", plus " AND(" + caller's where + ")" when
        // a caller clause is given.
        switch (uriMatcher.match(uri)) {
            case ALL:
                count = db.delete("Calls", where, whereArgs);
                // Notifies the table-wide CONTENT_URI, even when the count is zero.
                getContext().getContentResolver().
                    notifyChange(CallLogColumns.CONTENT_URI, null);
                break;
            case SINGLE:
                String rowId = uri.getPathSegments().get(1);
                count = db.delete("Calls", CallLogColumns.COLUMN_ID + "="
                        + rowId + (!TextUtils.isEmpty(where) ? " AND(" + where + ")" : ""), whereArgs);
                getContext().getContentResolver().
                    notifyChange(CallLogColumns.CONTENT_URI, null);
                break;
            default:
                throw new IllegalArgumentException("error" + uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Naming the number column as the null-column hack lets an empty ContentValues still
        // insert a row. SQLiteDatabase.insert returns -1 on failure, which fails the test below,
        // so the method then returns null and sends no notification.
        long rowId = db.insert("Calls", CallLogColumns.COLUMN_NUMBER, values);
        if (rowId > 0) {
            // The returned URI is CONTENT_URI with the new row id appended, for example ".../7"
            // for row 7.
            Uri newUri = ContentUris.withAppendedId(CallLogColumns.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is obtained later by each operation through
        // getWritableDatabase.
        dbHelper = new CallLogDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case ALL:
                qBuilder.setTables("Calls");
                qBuilder.setProjectionMap(projectionMap);
                break;

            case SINGLE:
                qBuilder.setTables("Calls");
                qBuilder.setProjectionMap(projectionMap);
                // The query builder ANDs this id condition with any caller selection passed to
                // query below.
                qBuilder.appendWhere(CallLogColumns.COLUMN_ID + "="
                        + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("error uri " + uri);
        }

        // if not order defined, use default order
        String orderBy;
        // A null or empty sortOrder falls back to newest first on the "date" column.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = " date DESC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null,
                orderBy);
        // Observers of the returned cursor are registered on the URI the caller queried, not on
        // CONTENT_URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case ALL:
                count = db.update("Calls", values, where, whereArgs);
                getContext().getContentResolver().
                    notifyChange(CallLogColumns.CONTENT_URI, null);
                break;

            case SINGLE:
                String rowId = uri.getPathSegments().get(1);
                count = db.update("Calls", values, CallLogColumns.COLUMN_ID
                        + "=" + rowId + (!TextUtils.isEmpty(where) ? " AND(" + where + ")" : ""),
                        whereArgs);
                // Unlike the ALL branch, a single-row update notifies only when at least one row
                // changed.
                if (count > 0)
                    getContext().getContentResolver().
                        notifyChange(CallLogColumns.CONTENT_URI, null);
                break;
            default:
                throw new IllegalArgumentException("error uri" + uri);

        }
        return count;
    }
}
