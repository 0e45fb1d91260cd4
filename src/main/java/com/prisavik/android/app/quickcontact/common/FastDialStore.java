/*
 * Keeps fast-dial key to number pairs as general data rows tagged with mimetype
 * "prisavik.fastdial.key", the key in data1 and the number in data2. lookupValue reads the first
 * matching row. storeValue updates the existing row for a key or inserts a new one. Both methods
 * are static; getInstance only lazily builds a singleton.
 */
package com.prisavik.android.app.quickcontact.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prisavik.android.app.quickcontact.provider.GeneralDataContract;

/**
 * Stores key to number pairs as rows with mimetype "prisavik.fastdial.key", the key in data1 and
 * the number in data2.
 */
public class FastDialStore
{
  private static FastDialStore instance;

  /**
   * Creation is synchronized on the class so concurrent first calls get one instance.
   */
  public static final FastDialStore getInstance()
  {
    synchronized (FastDialStore.class)
    {
      if (instance == null)
      {
        instance = new FastDialStore();
      }
    }

    return instance;
  }

  public static String lookupValue(String key, Context context)
  {
    Cursor cursor = context.getContentResolver().query(
        GeneralDataContract.CONTENT_URI,
        new String[] { "data2" },
        "mimetype=? and data1=?",
        new String[] { "prisavik.fastdial.key", key }, null);

    // Only the first matching row is read. A null or blank value counts as missing, and " 123 "
    // comes back as "123".
    if (cursor.moveToNext())
    {
      String id = cursor.getString(0);
      if (id != null && id.trim().length() != 0)
      {
        cursor.close();
        return id.trim();
      }
    }

    cursor.close();
    return null;
  }

  public static void storeValue(String key, String number, Context context)
  {
    Cursor cursor = context.getContentResolver().query(
        GeneralDataContract.CONTENT_URI,
        new String[] { "data2" },
        "mimetype=? and data1=?",
        new String[] { "prisavik.fastdial.key", key }, null);

    // An existing row for this key is updated in place; otherwise a new row is inserted.
    if (cursor.moveToNext())
    {
      cursor.close();
      ContentValues values = new ContentValues();
      // Only data2 changes, so the mimetype and key of the matching rows stay as they were.
      values.put("data2", number);
      context.getContentResolver().update(
          GeneralDataContract.CONTENT_URI,
          values,
          "mimetype=? and data1=?",
          new String[] { "prisavik.fastdial.key", key });
    }
    else
    {
      cursor.close();
      ContentValues values = new ContentValues();
      values.put("data2", number);
      values.put("mimetype", "prisavik.fastdial.key");
      values.put("data1", key);

      context.getContentResolver().insert(GeneralDataContract.CONTENT_URI, values);
    }
  }
}
