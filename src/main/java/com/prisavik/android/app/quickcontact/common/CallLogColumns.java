/*
 * Names the content URI and column keys of this app's copy of the call log. These are the same
 * fields CallLogDatabase copies from the system log and creates in its Calls table, plus one extra
 * flag column.
 */
package com.prisavik.android.app.quickcontact.common;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CallLogColumns implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.prisavik.android.app.quickcontact.Calls/call");

  public static String COLUMN_ID = "_id";

  public static String COLUMN_NUMBER = "number";

  public static String COLUMN_DATE = "date";

  public static String COLUMN_DURATION = "duration";

  public static String COLUMN_TYPE = "type";

  public static String COLUMN_CACHED_NAME = "cached_name";

  public static String COLUMN_CACHED_NUMBER_TYPE = "cached_number_type";

  public static String COLUMN_CACHED_NUMBER_LABEL = "cached_number_label";

  /**
   * Extra integer column; importCalls writes 0 into it for each copied row.
   */
  public static String COLUMN_HAS_MENO = "xis_has_meno";

}
