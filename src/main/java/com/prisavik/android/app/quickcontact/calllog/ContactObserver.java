/*
 * Turns every content change into an empty message carrying the static what code, sent to the
 * handler given at construction, which also dispatches this callback.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContactObserver extends ContentObserver {
  private Handler handler= null;  
  public static int what= 0;
  
  public ContactObserver (Handler handler) {
    super(handler);
    this.handler= handler;
  }
  
  public final void onChange(boolean selfChange) {
    handler.sendEmptyMessage(what);
  }

}
