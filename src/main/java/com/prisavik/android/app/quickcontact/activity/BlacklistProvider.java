/*
 * Content provider over a single "Blacklist" SQLite table opened through DatabaseHelper. A URI
 * matcher tells the whole table (code 1) from one row whose numeric id is the second path segment
 * (code 2). query, update and delete narrow to that row for code 2 and throw
 * IllegalArgumentException for unmatched URIs. insert ignores the URI and always writes to the
 * table. Each successful write notifies observers of the affected URI.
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

import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.DatabaseHelper;

import java.util.HashMap;

public class BlacklistProvider extends ContentProvider {

    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // "blacklist/#" matches only a numeric last segment, so the id pasted into the WHERE
        // clauses below is all digits.
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Blacklists", "blacklist", 1);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Blacklists", "blacklist/#", 2);
    }

    /**
     * Maps each exposed column to itself; query resolves projections through this map, so it
     * limits which columns query returns.
     */
    private static HashMap projectionMap;
    static {
        projectionMap = new HashMap();
        projectionMap.put(BlacklistColumns.COLUMN_ID,
                BlacklistColumns.COLUMN_ID);
        projectionMap.put(BlacklistColumns.COLUMN_NUMBER,
                BlacklistColumns.COLUMN_NUMBER);
        projectionMap.put(BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO,
                BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO);
    }

    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
        case 1:
            System.out.println(uri + "delete:" + uriMatcher.match(uri) + ":"
                    + selection);
            count = db.delete("Blacklist", selection, selectionArgs);
            break;
        case 2:
            // Path segment 1 is the id, so "blacklist/5" with selection "number=?" deletes where
            // "_id=5 AND(number=?)".
            String id = uri.getPathSegments().get(1);

            count = db.delete("Blacklist", BlacklistColumns.COLUMN_ID + "=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("error" + uri);
        }
        // Notifies on the request URI after every matched delete, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initalValues) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A failed insert returns -1, so null is returned and no one is notified; on success the
        // new row's URI is notified and returned.
        long rowID = db.insert("Blacklist", " _id", initalValues);

        if (rowID > 0) {
            Uri _uri = ContentUris.withAppendedId(BlacklistColumns.CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        return null;
    }

    @Override
    public boolean onCreate() {

        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case 1:
            builder.setTables("Blacklist");
            builder.setProjectionMap(projectionMap);
            break;
        case 2:
            builder.setTables("Blacklist");
            builder.setProjectionMap(projectionMap);
            builder.appendWhere(BlacklistColumns.COLUMN_ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("error uri "+uri);
        }
        // Results are ordered by _id when the caller gives no sort order.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = " _id";
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The cursor is returned open, and the caller must close it.
        Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.update("Blacklist", values, selection, selectionArgs);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            count = db.update("Blacklist", values, BlacklistColumns.COLUMN_ID + "="
                    + id + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("error uri" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
