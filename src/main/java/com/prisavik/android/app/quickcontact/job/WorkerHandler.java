/*
 * On the background looper, runs each job's process and posts the same JobMessage, now holding the
 * result, to its reply handler with code 1.
 */
package com.prisavik.android.app.quickcontact.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WorkerHandler extends Handler {
  private JobHandler owner;
  
  public WorkerHandler (JobHandler owner, Looper looper) {
    super(looper);
    this.owner = owner;
  }
  
  public final void handleMessage(Message msg) {
    Object result= null;
    JobMessage message= (JobMessage) msg.obj;        
    try {
      // If process throws, result stays null and complete still runs with null.
      result= message.job.process(message.argument);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Message m = message.replyHandler.obtainMessage(1);
    message.result= result;
    m.obj= message;
    m.sendToTarget();
  }

}
