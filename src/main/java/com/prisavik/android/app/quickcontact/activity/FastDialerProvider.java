/*
 * A content provider over the QuickCalls table that answers a collection URI (match 1) and a
 * single-row URI with a numeric id (match 2). For a row URI, the id in the second path segment
 * becomes an equality condition on COLUMN_ID, and delete and update AND it with any caller
 * selection. Writes notify observers of QuickCallColumns.CONTENT_URI or of the new row's URI. The
 * DatabaseHelper created in onCreate supplies the database for every call.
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
import com.prisavik.android.app.quickcontact.common.QuickCallColumns;

import java.util.HashMap;

public class FastDialerProvider extends ContentProvider
{

    /**
     * Unregistered URIs give NO_MATCH, which the default branches reject.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps each of the three QuickCallColumns names to itself, and SQLiteQueryBuilder rejects
     * projection columns that are missing from the map.
     */
    private static HashMap projectionMap;
    private DatabaseHelper dbHelper;



    static
    {
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.QuickCalls", "quickcall", 1);
        // # matches one numeric segment, so quickcall/5 gives 2 and quickcall/abc gives NO_MATCH.
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.QuickCalls", "quickcall/#", 2);
        projectionMap = new HashMap();
        projectionMap.put(QuickCallColumns.COLUMN_ID, QuickCallColumns.COLUMN_ID);
        projectionMap.put(QuickCallColumns.COLUMN_NUMBER, QuickCallColumns.COLUMN_NUMBER);
        projectionMap.put(QuickCallColumns.COLUMN_KEY, QuickCallColumns.COLUMN_KEY);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri))
        {
        default:
            throw new IllegalArgumentException("error" + uri);
        case 1:
            int count = db.delete("QuickCalls", selection, selectionArgs);
            getContext().getContentResolver().notifyChange(QuickCallColumns.CONTENT_URI, null);
            return count;
        case 2:
        }
        // For quickcall/5, segment 1 is "5", so the condition is COLUMN_ID=5, followed by
        // AND(selection) when a selection is given.
        String where = QuickCallColumns.COLUMN_ID + "=" + uri.getPathSegments().get(1);
        if (!TextUtils.isEmpty(selection))
            where = where + " AND(" + selection + ")";
        int count = db.delete("QuickCalls", where, selectionArgs);
        getContext().getContentResolver().notifyChange(QuickCallColumns.CONTENT_URI, null);
        return count;
    }

    public String getType(Uri uri)
    {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        // COLUMN_NUMBER serves as the null-column hack, so an empty values set still inserts a
        // row. insert returns -1 on failure, so only a positive id yields a row URI, and anything
        // else returns null.
        long id = this.dbHelper.getWritableDatabase().insert("QuickCalls", QuickCallColumns.COLUMN_NUMBER, values);
        if (id > 0L)
        {
            Uri rowUri = ContentUris.withAppendedId(QuickCallColumns.CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        return null;
    }

    public boolean onCreate()
    {
        this.dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri))
        {
        default:
            throw new IllegalArgumentException("error uri " + uri);
        case 1:
            builder.setTables("QuickCalls");
            builder.setProjectionMap(projectionMap);
            break;
        case 2:
            builder.setTables("QuickCalls");
            builder.setProjectionMap(projectionMap);
            builder.appendWhere(QuickCallColumns.COLUMN_ID + "=" + uri.getPathSegments().get(1));
            break;
        }
        // Without a sort order, rows come back by ascending _id.
        String order = TextUtils.isEmpty(sortOrder) ? " _id ASC" : sortOrder;
        return builder.query(this.dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, order);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri))
        {
        default:
            throw new IllegalArgumentException("error uri" + uri);
        case 1:
            int count = db.update("QuickCalls", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(QuickCallColumns.CONTENT_URI, null);
            return count;
        case 2:
        }
        String where = QuickCallColumns.COLUMN_ID + "=" + uri.getPathSegments().get(1);
        if (!TextUtils.isEmpty(selection))
            where = where + " AND(" + selection + ")";
        int count = db.update("QuickCalls", values, where, selectionArgs);
        // Row updates notify only when a row changed, while collection updates always notify.
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(QuickCallColumns.CONTENT_URI, null);
        }
        return count;
    }
}
