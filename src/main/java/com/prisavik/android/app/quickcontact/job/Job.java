/*
 * process runs on the worker thread, and complete later receives its result and the same param on
 * the JobHandler's thread.
 */
package com.prisavik.android.app.quickcontact.job;

public interface Job {

  public Object process (Object param);
  public void complete (Object arg, Object param);

}
