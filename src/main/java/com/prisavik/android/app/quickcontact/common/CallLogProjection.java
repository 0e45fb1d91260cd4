/*
 * Lists the columns of the app's call log copy in the same order as the table CallLogDatabase
 * creates, ending with the extra flag column.
 */
package com.prisavik.android.app.quickcontact.common;

public final class CallLogProjection
{
  public static final String COLUMNS[] = { CallLogColumns.COLUMN_ID, CallLogColumns.COLUMN_NUMBER,
      CallLogColumns.COLUMN_DATE, CallLogColumns.COLUMN_DURATION, CallLogColumns.COLUMN_TYPE,
      CallLogColumns.COLUMN_CACHED_NAME, CallLogColumns.COLUMN_CACHED_NUMBER_TYPE,
      CallLogColumns.COLUMN_CACHED_NUMBER_LABEL, CallLogColumns.COLUMN_HAS_MENO };

  private CallLogProjection()
  {
  }
}
