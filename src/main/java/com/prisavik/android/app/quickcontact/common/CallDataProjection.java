package com.prisavik.android.app.quickcontact.common;

/** Memo rows as CallHistoryReader and the memo screens read them: id, call id, memo, type. */
public final class CallDataProjection
{
  public static final String PROJECTION[] = { CallDataUris.COLUMN_ID, CallDataUris.CALL_ID,
      CallDataUris.MEMO, CallDataUris.COLUMN_MEMO_TYPE };

  private CallDataProjection()
  {
  }
}
