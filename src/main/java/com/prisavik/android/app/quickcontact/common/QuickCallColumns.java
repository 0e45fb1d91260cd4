/*
 * Names the content URI and column keys of the quick-call table, which pairs a key with a phone
 * number.
 */
package com.prisavik.android.app.quickcontact.common;

import android.net.Uri;
import android.provider.BaseColumns;

public final class QuickCallColumns implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.prisavik.android.app.quickcontact.QuickCalls/quickcall");

  public static String COLUMN_ID = "_id";

  public static String COLUMN_NUMBER = "number";

  public static String COLUMN_KEY = "key";
}
