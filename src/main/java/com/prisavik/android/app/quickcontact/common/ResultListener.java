package com.prisavik.android.app.quickcontact.common;

/**
 * Receives a contact id together with its name.
 */
public interface ResultListener
{
  public void onResult(long contactId, String contactName);
}
