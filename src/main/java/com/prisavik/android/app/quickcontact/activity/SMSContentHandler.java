/*
 * Reloads the SMS content activity's data when a message with ContactObserver's what code arrives.
 * It runs on the looper of the thread that constructs it, since the no-argument Handler
 * constructor is used.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.os.Handler;
import android.os.Message;

import com.prisavik.android.app.quickcontact.calllog.ContactObserver;

final class SMSContentHandler extends Handler {
    private SMSContentActivity activity;

    SMSContentHandler(SMSContentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ContactObserver.what) {
            activity.loadData(1);
        }
    }
}
