package com.prisavik.android.app.quickcontact.common;

/**
 * Told when the dialer's data (the fast-dial keys) has changed and is to be read again.
 */
public interface DialerEventListener
{
  void reloadData();
}
