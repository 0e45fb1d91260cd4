package com.prisavik.android.app.quickcontact.common;

/** IP prefix rows as the dialer and its settings read them: id, prefix, selected flag. */
public final class IpPrefixProjection
{
  public static final String PROJECTION[] = { IpContract.ID, IpContract.NUMBER, IpContract.SELECTED };

  private IpPrefixProjection()
  {
  }
}
