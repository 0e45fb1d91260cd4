package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.calllog.ContactObserver;

/**
 * The received messages of the phone's SMS store, newest first, opened from the SMS notification;
 * the list reloads when the store changes.
 */
public class SMSContentActivity extends Activity {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    /** The messages SmsContentAdapter shows: body, address, date and thread_id. */
    Cursor cursor;

    private ListView listView;

    private ContentObserver observer;

    /** Loads the messages: 0 on start, 1 when the store has changed. */
    final void loadData(int reason) {
        Cursor old = cursor;
        cursor = getContentResolver().query(INBOX, null, null, null, "date DESC");
        if (reason == 0 || listView.getAdapter() == null) {
            listView.setAdapter(new SmsContentAdapter(this));
        } else {
            ((SmsContentAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        if (old != null) {
            old.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_content_list);
        listView = (ListView) findViewById(R.id.list);
        observer = new ContactObserver(new SMSContentHandler(this));
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
        loadData(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        cursor.close();
    }
}
