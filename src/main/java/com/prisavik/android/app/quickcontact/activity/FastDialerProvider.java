package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.prisavik.android.app.quickcontact.common.DatabaseHelper;
import com.prisavik.android.app.quickcontact.common.QuickCallColumns;

import java.util.HashMap;

/**
 * Content provider over the QuickCalls table. Match code 1 is the whole table and code 2 one row,
 * with its id in the second path segment; other URIs throw IllegalArgumentException, except in
 * insert.
 */
public class FastDialerProvider extends ContentProvider
{

    /**
     * -1 is UriMatcher.NO_MATCH, the code for unregistered URIs that the default branches reject.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Maps the three columns callers may request to themselves. SQLiteQueryBuilder rejects a
     * projection naming any other column.
     */
    private static HashMap projectionMap;
    private DatabaseHelper dbHelper;



    static
    {
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.QuickCalls", "quickcall", 1);
        uriMatcher.addURI("com.prisavik.android.app.quickcontact.QuickCalls", "quickcall/#", 2);
        projectionMap = new HashMap();
        projectionMap.put(QuickCallColumns.COLUMN_ID, QuickCallColumns.COLUMN_ID);
        projectionMap.put(QuickCallColumns.COLUMN_NUMBER, QuickCallColumns.COLUMN_NUMBER);
        projectionMap.put(QuickCallColumns.COLUMN_KEY, QuickCallColumns.COLUMN_KEY);
    }

    public int delete(Uri paramUri, String paramString, String[] paramArrayOfString)
    {
        SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(paramUri))
        {
        default:
            throw new IllegalArgumentException("error" + paramUri);
        case 1:
            int countOfDeleted2 = localSQLiteDatabase.delete("QuickCalls", paramString, paramArrayOfString);
            ContentResolver localContentResolver2 = getContext().getContentResolver();
            // Observers are notified on the table URI even when only one row changed.
            localContentResolver2.notifyChange(QuickCallColumns.CONTENT_URI, null);
            return countOfDeleted2;
        case 2:
        }
        // The row id from the URI is ANDed with any caller selection: for quickcall/5 with
        // selection "x=?", the clause is the id column equal to 5 AND(x=?).
        String where = QuickCallColumns.COLUMN_ID + "=" + (String)paramUri.getPathSegments().get(1);
        if (!TextUtils.isEmpty(paramString))
            where = where + " AND(" + paramString + ")";
        int countOfDeleted1 = localSQLiteDatabase.delete("QuickCalls", where, paramArrayOfString);
        ContentResolver localContentResolver1 = getContext().getContentResolver();
        localContentResolver1.notifyChange(QuickCallColumns.CONTENT_URI, null);
        return countOfDeleted1;
    }

    public String getType(Uri paramUri)
    {
        return null;
    }

    public Uri insert(Uri paramUri, ContentValues paramContentValues)
    {
        // Every URI inserts into QuickCalls. The new row's URI is notified and returned only for a
        // positive id; otherwise null is returned.
        long id = this.dbHelper.getWritableDatabase().insert("QuickCalls", QuickCallColumns.COLUMN_NUMBER, paramContentValues);
        if (id > 0L)
        {
            Uri localUri = ContentUris.withAppendedId(QuickCallColumns.CONTENT_URI, id);
            Context localContext = getContext();
            ContentResolver localContentResolver = localContext.getContentResolver();
            localContentResolver.notifyChange(localUri, null);
            return localUri;
        }
        return null;
    }

    public boolean onCreate()
    {
        this.dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri paramUri, String[] paramArrayOfString1, String selection, String[] selectionArgs, String paramString2)
    {
        SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(paramUri))
        {
        default:
            throw new IllegalArgumentException("error uri " + paramUri);
        case 1:
            localSQLiteQueryBuilder.setTables("QuickCalls");
            localSQLiteQueryBuilder.setProjectionMap(projectionMap);
            break;
        case 2:
            localSQLiteQueryBuilder.setTables("QuickCalls");
            localSQLiteQueryBuilder.setProjectionMap(projectionMap);
            localSQLiteQueryBuilder.appendWhere(QuickCallColumns.COLUMN_ID + "=" + (String)paramUri.getPathSegments().get(1));
            break;
        }
        // Rows come back in ascending _id order when no sort is given.
        String str = TextUtils.isEmpty(paramString2) ? " _id ASC" : paramString2;
        return localSQLiteQueryBuilder.query(this.dbHelper.getWritableDatabase(), paramArrayOfString1, selection, selectionArgs, null, null, str);
    }

    public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
    {
        SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(paramUri))
        {
        default:
            throw new IllegalArgumentException("error uri" + paramUri);
        case 1:
            int count2 = localSQLiteDatabase.update("QuickCalls", paramContentValues, paramString, paramArrayOfString);
            ContentResolver localContentResolver2 = getContext().getContentResolver();
            localContentResolver2.notifyChange(QuickCallColumns.CONTENT_URI, null);
            return count2;
        case 2:
        }
        String where = QuickCallColumns.COLUMN_ID + "=" + (String)paramUri.getPathSegments().get(1);
        if (!TextUtils.isEmpty(paramString))
            where = where + " AND(" + paramString + ")";
        int count1 = localSQLiteDatabase.update("QuickCalls", paramContentValues, where, paramArrayOfString);
        // Row updates notify observers only when a row changed; table updates and all deletes
        // always notify.
        if (count1 > 0)
        {
            ContentResolver localContentResolver1 = getContext().getContentResolver();
            localContentResolver1.notifyChange(QuickCallColumns.CONTENT_URI, null);
        }
        return count1;
    }
}
