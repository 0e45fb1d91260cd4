package com.prisavik.android.app.quickcontact.common;

/**
 * Receives a contact id together with one of its numbers.
 */
public interface ResultListener
{
  public void onResult(long contactId, String number);
}
