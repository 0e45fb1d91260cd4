package com.prisavik.android.app.quickcontact.common;

/** Phone-lookup rows: id, display name, type, label, number (index 4), photo id. */
public final class PhoneLookupProjection
{
  public static final String PROJECTION[] = { "_id", "display_name", "type", "label", "number", "photo_id" };

  private PhoneLookupProjection()
  {
  }
}
