package com.prisavik.android.app.quickcontact.common;

/** Blacklist rows as the blacklist screen reads them: id, number, show_calllog_info. */
public final class BlacklistProjection
{
  public static final String PROJECTION[] = { BlacklistColumns.COLUMN_ID, BlacklistColumns.COLUMN_NUMBER,
      BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO };

  private BlacklistProjection()
  {
  }
}
