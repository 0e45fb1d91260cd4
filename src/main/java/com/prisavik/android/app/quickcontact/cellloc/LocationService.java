/*
 * Started-only service that passes each intent's "what" code and "number" extra to a ToastHandler
 * on its own HandlerThread. The handler and thread are created on the first non-null intent and
 * reused after that. Returning START_STICKY lets the system recreate the service, and onDestroy
 * posts code 1999 so the handler cancels the toast and drops pending messages.
 */
package com.prisavik.android.app.quickcontact.cellloc;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

public class LocationService extends Service
{
    private ToastHandler handler;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (this.handler != null)
        {
            this.handler.postMessage(1999, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system can redeliver a sticky service with a null intent, which carries nothing to
        // forward.
        if (intent == null)
        {
            return START_STICKY;
        }

        // A missing code becomes -1, which no case in ToastHandler.handleMessage handles, so the
        // message does nothing.
        int action = intent.getIntExtra("what", -1);
        try
        {
            if (handler == null)
            {
                String threadName = "ToastHandlerThread_" + System.currentTimeMillis();
                final HandlerThread handlerThread = new HandlerThread(threadName);
                handlerThread.start();
                this.handler = new ToastHandler(this, handlerThread.getLooper());
            }
            this.handler.postMessage(action, intent.getStringExtra("number"));
            return START_STICKY;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
