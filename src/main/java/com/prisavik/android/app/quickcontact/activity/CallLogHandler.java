/*
 * Reacts to call-log change messages on the main thread. It reads the newest system call and
 * checks its number against the blacklist. A blacklisted number has its calls removed from both
 * the system log and the app's own log; otherwise the call is copied into the app's log if its id
 * is not there yet. In every case, including an empty system log, the activity's adapter is
 * refreshed and its tabs updated. Messages with any other what value are ignored.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.calllog.ContactObserver;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;
import com.prisavik.android.app.quickcontact.common.CallLogDatabase;

/**
 * 通话记录观察者的消息处理。
 */
final class CallLogHandler extends Handler {
    private MyRecentCallActivity activity;

    CallLogHandler(MyRecentCallActivity activity) {
        // The first run registers the observers from the import job's thread; the list and tabs
        // are still the main thread's.
        super(activity.getMainLooper());
        this.activity = activity;
    }

    /**
     * 当通话记录信息改变时，修改TabHost的状态，并更新通话纪录的Adapter对象
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == ContactObserver.what) {
            // Descending date order puts the newest call first, so moveToFirst lands on it.
            // managedQuery leaves closing this cursor to the activity.
            Cursor cursor = activity.managedQuery(CallLog.Calls.CONTENT_URI, null, null, null,
                    " date desc");
            if (cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                ContentResolver resolver = activity.getContentResolver();
                String[] args = new String[] { number };
                // Matches rows for this number whose show-call-log flag is 0. One match is enough
                // to hide the number.
                Cursor blocked = resolver.query(BlacklistColumns.CONTENT_URI, null,
                        BlacklistColumns.COLUMN_NUMBER + "=? and "
                                + BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO + "=0", args, null);
                boolean hidden = blocked.getCount() > 0;
                blocked.close();
                if (hidden) {
                    // A blacklisted number whose calls are hidden leaves both logs.
                    resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", args);
                    resolver.delete(CallLogColumns.CONTENT_URI, CallLogColumns.COLUMN_NUMBER + "=?", args);
                } else {
                    // The newest call is copied into the app's call log once.
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                    Cursor copied = resolver.query(CallLogColumns.CONTENT_URI, null,
                            CallLogColumns.COLUMN_ID + "=?", new String[] { id }, null);
                    // Importing only when no row with this id exists keeps repeated change
                    // notifications from adding the same call twice.
                    if (copied.getCount() == 0) {
                        CallLogDatabase.importCalls(activity, CallLog.Calls._ID + "=?", new String[] { id });
                    }
                    copied.close();
                }
            }
            // Runs after either branch and also when the system log is empty, so the list reflects
            // deletions as well as additions.
            activity.refreshAdapter();
            activity.updateTabs(3);
        }
    }
}
