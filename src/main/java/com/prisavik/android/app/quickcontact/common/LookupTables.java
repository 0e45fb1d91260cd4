/*
 * Pairs two Hashtable fields, map and reverseMap, created empty and left public for callers to
 * fill.
 */
package com.prisavik.android.app.quickcontact.common;

import java.util.Hashtable;

public final class LookupTables
{
  public Hashtable map;

  public Hashtable reverseMap;

  public LookupTables()
  {
    map = new Hashtable();
    reverseMap = new Hashtable();
  }
}
