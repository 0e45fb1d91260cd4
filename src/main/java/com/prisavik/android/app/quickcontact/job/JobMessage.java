/*
 * Carries one job through the round trip: job and argument go to the worker, which fills in result
 * and sends the message to replyHandler.
 */
package com.prisavik.android.app.quickcontact.job;

import android.os.Handler;

final class JobMessage {
  private JobHandler owner;
  Job job;
  Object result;
  Object argument;
  Handler replyHandler;
  
  JobMessage (JobHandler owner, Job job, Handler handler, Object param) {
    this.owner= owner;
    this.job= job;
    this.replyHandler= handler;
    this.argument= param;
  }

}
