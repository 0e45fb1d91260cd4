/*
 * Exposes the Ips table of the DatabaseHelper database as a content provider. A uri matches either
 * the whole table (code 1) or one row by numeric id (code 2). query, update and delete narrow code
 * 2 to that row's ID and reject any other uri with IllegalArgumentException, while insert ignores
 * the uri. Deletes and table-wide updates always notify IpContract.CONTENT_URI, row updates notify
 * it only when a row changed, and inserts notify the new row's uri.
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

import com.prisavik.android.app.quickcontact.common.DatabaseHelper;
import com.prisavik.android.app.quickcontact.common.IpContract;

import java.util.HashMap;

public class IpProvider extends ContentProvider {
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // ip maps to 1 and ip/# to 2, where # matches a numeric path segment.
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Ips", "ip", 1);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.Ips", "ip/#", 2);
    }
    private DatabaseHelper dbHelper;
    private static HashMap projectionMap;
    static {
        projectionMap = new HashMap();
        // Each column maps to itself, so queries use these three names as they are.
        projectionMap.put(IpContract.ID, IpContract.ID);
        projectionMap.put(IpContract.NUMBER, IpContract.NUMBER);
        projectionMap.put(IpContract.SELECTED, IpContract.SELECTED);
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (match) {
        case 1:
            count = db.delete(IpProvider.TABLE_NAME, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(IpContract.CONTENT_URI, null);
            break;
        case 2:
            // Path segment 1 is the row id, and a caller's selection is ANDed on, so ip/5 with
            // selection S deletes where ID=5 AND(S).
            String id = uri.getPathSegments().get(1);
            count = db.delete(IpProvider.TABLE_NAME, IpContract.ID + "=" + id
                    + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""), selectionArgs);
            getContext().getContentResolver().notifyChange(IpContract.CONTENT_URI, null);

            break;
        default:
            throw new IllegalArgumentException("error" + uri);
        }
        return count;
    }
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
        long raw = sqliteDatabase.insert(TABLE_NAME, " _id DESC", values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a uri;
        // otherwise null is returned.
        if (raw > 0) {
            Uri u = ContentUris.withAppendedId(IpContract.CONTENT_URI, raw);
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
            builder.setTables(IpProvider.TABLE_NAME);
            builder.setProjectionMap(IpProvider.projectionMap);
            break;
        case 2:
            builder.setTables(IpProvider.TABLE_NAME);
            builder.setProjectionMap(IpProvider.projectionMap);
            // Row uris restrict the query to that ID, on top of any caller selection.
            builder.appendWhere(IpContract.ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("error uri " + uri);
        }
        // Without a sort order, rows come highest id first.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = " _id DESC";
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
            count = db.update(IpProvider.TABLE_NAME, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(IpContract.CONTENT_URI, null);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            count = db.update(IpProvider.TABLE_NAME, values,
                    IpContract.ID + "=" + id
                            + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""),
                    selectionArgs);
            // Row updates notify only when a row changed; table-wide updates notify every time.
            if (count > 0) {
                getContext().getContentResolver().notifyChange(IpContract.CONTENT_URI, null);
            }
            break;
        default:
            throw new IllegalArgumentException("error uri" + uri);
        }
        return count;
    }

    public static final String TABLE_NAME = "Ips";

}
