package com.prisavik.android.app.quickcontact.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for one of the phone's single-table providers (call log, SMS, media images), which
 * Robolectric lacks: an in-memory SQLite table answering "path" and "path/#" with the columns the
 * app reads and writes. It starts empty.
 */
public class TableStandIn extends ContentProvider {
    private final String table;
    private final String columns;
    private SQLiteDatabase db;

    /** @param columns the column definitions after _id */
    public TableStandIn(String table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    /** The phone's call log (authority call_log). */
    public static TableStandIn callLog() {
        return new TableStandIn("calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER, "
                + "name TEXT, numbertype INTEGER, numberlabel TEXT, new INTEGER DEFAULT 1");
    }

    /** The phone's SMS store (authority sms); content://sms/inbox lists the received ones. */
    public static TableStandIn sms() {
        return new TableStandIn("sms", "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, "
                + "read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT");
    }

    /** The phone's media store (authority media): images with the file they are stored in. */
    public static TableStandIn media() {
        return new TableStandIn("images", "_data TEXT, title TEXT, mime_type TEXT, date_added INTEGER");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        return true;
    }

    private String where(Uri uri, String selection) {
        String where = selection;
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where = join("_id=" + last, where);
        } else if ("inbox".equals(last)) {
            where = join("type=1", where);
        }
        return where;
    }

    static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if ("images".equals(table) && !row.containsKey("_data")) {
            row.put("_data", "/mnt/sdcard/DCIM/" + System.nanoTime() + ".jpg");
        }
        long id = db.insert(table, null, row);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table, values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
