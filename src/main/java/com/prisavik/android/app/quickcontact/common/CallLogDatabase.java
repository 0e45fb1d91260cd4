/*
 * Keeps the app's own copy of the system call log in the Calls table of "Calllog.db". importCalls
 * reads the system rows with a fixed projection and inserts each one through the app's call log
 * content URI, not through this helper directly. onCreate builds the table with the CallLogColumns
 * names, and onUpgrade drops it and builds it again empty.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

/**
 * Database holding the application's own copy of the system call log, with an
 * extra 'xis_has_meno' column.
 */
public final class CallLogDatabase extends SQLiteOpenHelper
{
  /**
   * The order matters: importCalls reads the cursor by index 0 to 7, so a column added or moved
   * here must be matched there.
   */
  private static final String[] PROJECTION = { BaseColumns._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
      CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
      CallLog.Calls.CACHED_NUMBER_LABEL };

  public CallLogDatabase(Context context)
  {
    // Version 1; raising it makes onUpgrade run, which throws away every copied row.
    super(context, "Calllog.db", null, 1);
  }

  public static void importCallLog(Context context)
  {
    // A null selection and null args select the whole system call log.
    importCalls(context, null, null);
  }

  /**
   * Copies the rows of the system call log that the selection picks (all of them for null) into
   * this app's table, as importCallLog does.
   */
  public static void importCalls(Context context, String selection, String[] selectionArgs)
  {
    final String CALLS_COLUMNS[] = PROJECTION;
    Uri entryUri = CallLogColumns.CONTENT_URI;

    // copy all the call log data from the system version
    Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALLS_COLUMNS, selection,
        selectionArgs, null);
    // A null cursor skips the copy without inserting anything.
    if (cursor != null)
    {
      // insert to our database
      ContentValues values = new ContentValues();
      ContentResolver resolver = context.getContentResolver();
      while (cursor.moveToNext())
      {
        // Every field is read with getString and stored as text, including the numeric date,
        // duration and type. The system row's own id is copied into the _id column.
        values.put(CallLogColumns.COLUMN_ID, cursor.getString(0));
        values.put(CallLogColumns.COLUMN_NUMBER, cursor.getString(1));
        values.put(CallLogColumns.COLUMN_DATE, cursor.getString(2));
        values.put(CallLogColumns.COLUMN_DURATION, cursor.getString(3));
        values.put(CallLogColumns.COLUMN_TYPE, cursor.getString(4));
        values.put(CallLogColumns.COLUMN_CACHED_NAME, cursor.getString(5));
        values.put(CallLogColumns.COLUMN_CACHED_NUMBER_TYPE, cursor.getString(6));
        values.put(CallLogColumns.COLUMN_CACHED_NUMBER_LABEL, cursor.getString(7));
        // Each imported row starts with the extra flag at 0.
        values.put(CallLogColumns.COLUMN_HAS_MENO, Integer.valueOf(0));

        resolver.insert(entryUri, values);
        // One ContentValues is reused for every row, so it is emptied after each insert.
        values.clear();
      }

      // Closed only on the non-null path, after the last row has been copied.
      cursor.close();
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    // Column order follows CallLogProjection.COLUMNS. The table declares no primary key or unique
    // constraint.
    database
        .execSQL("create table Calls(" + CallLogColumns.COLUMN_ID + " long," + CallLogColumns.COLUMN_NUMBER + " text,"
            + CallLogColumns.COLUMN_DATE + " long," + CallLogColumns.COLUMN_DURATION + " long,"
            + CallLogColumns.COLUMN_TYPE + " integer," + CallLogColumns.COLUMN_CACHED_NAME + " text,"
            + CallLogColumns.COLUMN_CACHED_NUMBER_TYPE + " integer," + CallLogColumns.COLUMN_CACHED_NUMBER_LABEL
            + " text," + CallLogColumns.COLUMN_HAS_MENO + " integer)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // The whole copied call log is lost on upgrade and has to be imported again.
    database.execSQL("drop table if exists Calls");
    onCreate(database);
  }

}
