/*
 * Opens the app's SQLite file "QuickContact.db" at version 1. On its first open onCreate makes
 * four tables: IP prefixes with a selected flag, fast-dial keys with their numbers, blacklisted
 * numbers with a flag for showing call log info, and memos. Their column names come from the
 * contract classes, so the tables and the code that queries them share one set of names.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the app's own tables: IP prefixes, fast-dial keys, the blacklist and the call
 * memos.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // A null factory uses the default cursors; onUpgrade runs only when this version number is
        // raised.
        super(context, "QuickContact.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Ips (" + IpContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + IpContract.NUMBER + " TEXT, " + IpContract.SELECTED + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE QuickCalls (" + QuickCallColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + QuickCallColumns.COLUMN_NUMBER + " TEXT, " + QuickCallColumns.COLUMN_KEY + " TEXT)");
        db.execSQL("CREATE TABLE Blacklist (" + BlacklistColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BlacklistColumns.COLUMN_NUMBER + " TEXT, " + BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO + " INTEGER DEFAULT 1)");
        // Besides the call id, a memo row keeps the contact name and number.
        db.execSQL("CREATE TABLE Memos (" + CallDataUris.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CallDataUris.CALL_ID + " INTEGER, " + CallDataUris.MEMO + " TEXT, "
                + CallDataUris.COLUMN_MEMO_TYPE + " INTEGER, " + CallDataUris.CONTACT_NAME + " TEXT, "
                + CallDataUris.NUMBER + " TEXT)");
    }

    /**
     * Nothing runs on a version change, so tables made by earlier versions stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
