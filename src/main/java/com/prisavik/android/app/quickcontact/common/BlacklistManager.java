/*
 * Removes blacklist entries by passing a delete to the content resolver. The selection matches the
 * number column against the given number, bound as an argument.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.ContentResolver;
import android.content.Context;

public final class BlacklistManager
{
  public static void removeFromBlacklist(String number, Context context)
  {
    ContentResolver resolver = context.getContentResolver();
    resolver.delete(BlacklistColumns.CONTENT_URI, BlacklistColumns.COLUMN_NUMBER + "=?",
        new String[] { String.valueOf(number) });
  }

}
