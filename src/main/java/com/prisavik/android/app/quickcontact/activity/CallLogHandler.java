package com.prisavik.android.app.quickcontact.activity;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.calllog.ContactObserver;

/**
 * 通话记录观察者的消息处理。
 */
final class CallLogHandler extends Handler {
    private MyRecentCallActivity activity;

    CallLogHandler(MyRecentCallActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 当通话记录信息改变时，修改TabHost的状态，并更新通话纪录的Adapter对象
     */
    @Override
    public final void handleMessage(Message msg) {
        // Only ContactObserver's message code triggers a reload. Other messages are ignored.
        if (msg.what == ContactObserver.what) {
            // Newest calls come first.
            Cursor cursor = activity.managedQuery(CallLog.Calls.CONTENT_URI, null, null, null,
                    " date desc");
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow("number"));
                throw new RuntimeException("code below is removed.");
            }
            activity.refreshAdapter();
            activity.updateTabs(3);
        }
    }
}
