/*
 * Exposes the Memos table of the DatabaseHelper database as a content provider, with the same
 * layout as IpProvider. Its single-row uri selects by CALL_ID rather than by the row id, so
 * memo/42 addresses the rows whose CALL_ID is 42. Any other uri is rejected with
 * IllegalArgumentException, except by insert, which ignores the uri. Inserts notify the new row's
 * uri under CallDataUris.CONTENT_URI, and updates notify the uri they were given.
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

import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.DatabaseHelper;

import java.util.HashMap;

public class MemoProvider extends ContentProvider {
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // memo maps to 1 and memo/# to 2, where # matches a numeric path segment.
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Memos", "memo", 1);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Memos", "memo/#", 2);
    }
    private DatabaseHelper dbHelper;
    private static HashMap projectionMap;
    static {
        projectionMap = new HashMap();
        // Six columns, each mapped to itself for the query builder.
        projectionMap.put(CallDataUris.COLUMN_ID, CallDataUris.COLUMN_ID);
        projectionMap.put(CallDataUris.CALL_ID, CallDataUris.CALL_ID);
        projectionMap.put(CallDataUris.MEMO, CallDataUris.MEMO);
        projectionMap.put(CallDataUris.CONTACT_NAME, CallDataUris.CONTACT_NAME);
        projectionMap.put(CallDataUris.NUMBER, CallDataUris.NUMBER);
        projectionMap.put(CallDataUris.COLUMN_MEMO_TYPE, CallDataUris.COLUMN_MEMO_TYPE);
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (match) {
        case 1:
            count = db.delete(MemoProvider.TABLE_NAME, selection, selectionArgs);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            // Row deletes match CALL_ID, not the row's own id; a caller selection is ANDed on, as
            // in CALL_ID=id AND(selection).
            count = db.delete(MemoProvider.TABLE_NAME, CallDataUris.CALL_ID + "=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""), selectionArgs);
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
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        // CALL_ID is the null-column hack, so an empty ContentValues still inserts a row with
        // CALL_ID set to NULL. A positive row id yields a uri, and -1 yields null.
        long raw = sqliteDatabase.insert(TABLE_NAME, CallDataUris.CALL_ID, values);
        if (raw > 0) {
            Uri u = ContentUris.withAppendedId(CallDataUris.CONTENT_URI, raw);
            getContext().getContentResolver().notifyChange(u, null);
            return u;
        }
        return null;
    }
    @Override
    public boolean onCreate() {
        // The helper opens the database when an operation first asks for it.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = uriMatcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (match) {
        case 1:
            builder.setTables(MemoProvider.TABLE_NAME);
            builder.setProjectionMap(MemoProvider.projectionMap);
            break;
        case 2:
            builder.setTables(MemoProvider.TABLE_NAME);
            builder.setProjectionMap(MemoProvider.projectionMap);
            // Row queries use the same CALL_ID match, combined with any caller selection.
            builder.appendWhere(CallDataUris.CALL_ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("error uri " + uri);
        }
        if (TextUtils.isEmpty(sortOrder)) {
            // The default order lists the highest call_id first.
            sortOrder = " call_id DESC";
        }
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        return builder.query(sqliteDatabase, projection, selection, selectionArgs, null, null,
                sortOrder);
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (match) {
        case 1:
            count = db.update(MemoProvider.TABLE_NAME, values, selection, selectionArgs);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            count = db.update(MemoProvider.TABLE_NAME, values,
                    CallDataUris.CALL_ID + "=" + id
                            + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("error uri" + uri);
        }
        // Observers of the given uri are notified after every matched update, whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public static final String TABLE_NAME = "Memos";

}
