package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.calllog.ContactObserver;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;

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
        // Only ContactObserver's message code triggers a reload. Other messages are ignored.
        if (msg.what == ContactObserver.what) {
            // Newest calls come first.
            Cursor cursor = activity.managedQuery(CallLog.Calls.CONTENT_URI, null, null, null,
                    " date desc");
            if (cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                ContentResolver resolver = activity.getContentResolver();
                String[] args = new String[] { number };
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
                    if (copied.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put(CallLogColumns.COLUMN_ID, id);
                        values.put(CallLogColumns.COLUMN_NUMBER, number);
                        values.put(CallLogColumns.COLUMN_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                        values.put(CallLogColumns.COLUMN_DURATION, cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
                        values.put(CallLogColumns.COLUMN_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
                        values.put(CallLogColumns.COLUMN_CACHED_NAME, cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));
                        values.put(CallLogColumns.COLUMN_CACHED_NUMBER_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)));
                        values.put(CallLogColumns.COLUMN_CACHED_NUMBER_LABEL, cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL)));
                        values.put(CallLogColumns.COLUMN_HAS_MENO, Integer.valueOf(0));
                        resolver.insert(CallLogColumns.CONTENT_URI, values);
                    }
                    copied.close();
                }
            }
            activity.refreshAdapter();
            activity.updateTabs(3);
        }
    }
}
