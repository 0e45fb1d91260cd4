/*
 * Runs jobs in the background and hands back their results: execute wraps the job in a JobMessage
 * for a WorkerHandler on a HandlerThread, the worker calls process and posts the message back
 * here, and handleMessage calls complete. The singleton counts getInstance calls and release stops
 * the thread when the count reaches zero, so each getInstance needs exactly one release. Replies
 * run on the looper of the thread that built the instance, since Handler's default constructor
 * uses the current thread's looper.
 */
package com.prisavik.android.app.quickcontact.job;

import android.content.AsyncQueryHandler;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class JobHandler extends Handler {
  private static JobHandler instance;
  private Looper looper= null;
  private Handler handler= null;
  private int refCount= 0;
  
  private JobHandler () {
    synchronized (AsyncQueryHandler.class) {
      if (looper== null) {
        HandlerThread thread= new HandlerThread("AsyncJobHandler");
        thread.start();
        looper= thread.getLooper();
      }
    }
    handler= new WorkerHandler(this, looper);
  }
  
  public final static JobHandler getInstance () {
    if (instance== null) instance= new JobHandler();  
    synchronized (instance) {
      instance.refCount++;
    }
    return instance;
  }
  
  public final void execute (Job job, Object param) {
    Message m= handler.obtainMessage(1); 
    m.obj= new JobMessage(this, job, this, param);
    m.sendToTarget();
  }
  
  public final synchronized void release () {
    refCount--;
    if (refCount<= 0) {
      // Queued jobs not yet started are dropped and the worker looper stops; a job already in
      // process still posts its reply here.
      handler.removeMessages(1); 
      looper.quit(); 
      instance= null;
      handler= null;
      looper= null;
    }
  }

  public final void handleMessage (Message msg) {
    JobMessage message= (JobMessage) msg.obj;
    try {
      // Exceptions from complete are printed and swallowed so one failing job does not stop this
      // handler.
      message.job.complete(message.result, message.argument);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
