/*
 * Adapter over the SMS cursor held in SMSContentActivity.cursor, with one row per cursor row.
 * getView moves that shared cursor to the position and reads the body, address, date and thread_id
 * columns by name. It shows the contact name for the address, or the address itself, along with
 * the formatted date, and tags the row with the thread id. getItem and getView both move the same
 * cursor, so after either call it sits on the last row read.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.util.ContactActions;

public final class SmsContentAdapter extends BaseAdapter {
    private SMSContentActivity activity;

    public SmsContentAdapter(final SMSContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // The row count comes straight from the activity's cursor, so that cursor must be set
        // before the list asks for rows.
        return activity.cursor.getCount();
    }

    @Override
    public final Object getItem(final int position) {
        // The shared cursor, moved to the row at this position.
        activity.cursor.moveToPosition(position);
        return activity.cursor;
    }

    @Override
    public final long getItemId(final int i) {
        return i;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // The move comes before any column read, because all reads below use the cursor's current
        // row.
        this.activity.cursor.moveToPosition(position);
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.sms_content_list_entry,
                    null);
        }
        TextView contentView = (TextView) view.findViewById(R.id.content);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView dateView = (TextView) view.findViewById(R.id.date);

        String body = this.activity.cursor.getString(this.activity.cursor
                .getColumnIndexOrThrow("body")).toString();
        String number = this.activity.cursor.getString(this.activity.cursor
                .getColumnIndexOrThrow("address"));
        String millis = this.activity.cursor.getString(this.activity.cursor
                .getColumnIndexOrThrow("date")).toString();

        String name = ContactActions.getContactNameByNumber(number, this.activity);
        if (name == null) {
            nameView.setText(number);
        } else {
            nameView.setText(name);
        }
        // The date column is read as text and parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        dateView.setText(ContactActions.formatTimestamp(Long.valueOf(millis).longValue(), 2,
                this.activity));
        contentView.setText(body);
        // The tag is the row's thread_id as a string, so the row can be tied to its thread without
        // the cursor.
        view.setTag(this.activity.cursor.getString(this.activity.cursor
                .getColumnIndexOrThrow("thread_id")));
        return view;
    }
}
