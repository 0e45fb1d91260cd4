/*
 * Keeps one process-wide cache of display lists and lookup maps keyed by DisplayKey, plus a public
 * lock object for callers to synchronize on. getInstance creates the singleton on first use, while
 * peekInstance only returns it and may return null. destroy empties and nulls every collection and
 * drops the singleton, so the next getInstance builds a new one.
 */
package com.prisavik.android.app.quickcontact.calllog;

import java.util.ArrayList;
import java.util.HashMap;

public final class CallCache {
  private static CallCache instance= null;

  public final Object lock= new Object();
  private ArrayList lists= new ArrayList();
  private ArrayList pendingLists= new ArrayList();
  private ArrayList recentLists= new ArrayList(500);
  private HashMap listByKey = new HashMap();
  private HashMap mapByKey = new HashMap();  

  private CallCache () {
  
  }
  
  public final static CallCache getInstance () {
    if (instance== null) instance= new CallCache();
    return instance;
  }
  
  public final static CallCache peekInstance () {
    return instance;
  }
  
  public final ArrayList getList (DisplayKey key) {
    return (ArrayList) listByKey.get(key);
  }
  
  public final void put (DisplayKey key, ArrayList list, HashMap map) {
    // A copy is stored because DisplayKey fields are public and loadSettings rewrites them;
    // changing the caller's key later would otherwise change a stored key's hash and leave its
    // entry unreachable.
    key= new DisplayKey(key.enabled, key.mode, key.order);
    listByKey.put(key, list);
    mapByKey.put(key, map);
  }
    
  public final HashMap getMap (DisplayKey key) {
    return (HashMap) mapByKey.get(key);
  }
  
  public final void clearMaps () {
    listByKey.clear();
    mapByKey.clear();
  }
  
  public final void destroy () {
    clearMaps();
    lists.clear();
    pendingLists.clear();
    recentLists.clear();
    instance= null;
    mapByKey = null;
    listByKey = null;
    lists = null;
    pendingLists = null;
    recentLists = null;
  }

}
