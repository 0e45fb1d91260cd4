/*
 * Names the content URI and column keys of the blacklist table. BlacklistManager uses the number
 * column to find the rows of blocked numbers.
 */
package com.prisavik.android.app.quickcontact.common;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BlacklistColumns implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.prisavik.android.app.quickcontact.Blacklists/blacklist");

  public static String COLUMN_ID = "_id";

  public static String COLUMN_NUMBER = "number";

  public static String COLUMN_SHOW_CALLLOG_INFO = "show_calllog_info";

  private BlacklistColumns()
  {
  }
}
