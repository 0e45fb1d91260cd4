/*
 * Fills call-log list rows from a cursor whose columns are read by position: 1 the number, 2 the
 * date, 3 the duration, 4 the call type, 5 a name and 6 a phone type. newView only inflates the
 * row layout, and rows are recycled, so bindView must set every view on each call. Each row's
 * call-type icon gets this adapter as its click listener and the row's number as its tag, so
 * onClick can dial that number without going back to the cursor.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.common.ViewInflater;

public final class CallLogAdapter extends CursorAdapter implements View.OnClickListener
{
    private Context activity;

    public CallLogAdapter(Activity activity, Cursor cursor)
    {
        super(activity, cursor);
        this.activity = activity;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        ImageView typeIcon    = (ImageView) view.findViewById(R.id.call_type_icon);
        TextView  contactName = (TextView)  view.findViewById(R.id.contact_name);
        TextView  dateView    = (TextView)  view.findViewById(R.id.date);
        TextView  labelView   = (TextView)  view.findViewById(R.id.label);
        TextView  numberView  = (TextView)  view.findViewById(R.id.number);
        TextView  durationView = (TextView) view.findViewById(R.id.duration);

        String name = cursor.getString(5);
        // A null name selects the number-only layout; otherwise the name, the phone-type label and
        // the number are all shown.
        if (name != null)
        {
            // Visibility is restored here because a recycled row may have been hidden by the
            // number-only branch.
            labelView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);
            contactName.setText(cursor.getString(5));
            labelView.setText(context.getResources()
                .getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(cursor.getInt(6))));
            numberView.setText(cursor.getString(1));
        }
        else
        {
            contactName.setText(cursor.getString(1));
            // INVISIBLE keeps the space of the hidden views, so rows with and without a name keep
            // the same height.
            labelView.setVisibility(View.INVISIBLE);
            numberView.setVisibility(View.INVISIBLE);
        }

        long date     = cursor.getLong(2);
        int  duration = cursor.getInt(3);
        int  type     = cursor.getInt(4);

        // Every type other than incoming or outgoing, not only missed calls, falls through to the
        // missed-call icon.
        if (type == CallLog.Calls.INCOMING_TYPE)
            typeIcon.setImageResource(R.drawable.calllog_calldetail_header_incoming_call);
        else if (type == CallLog.Calls.OUTGOING_TYPE)
            typeIcon.setImageResource(R.drawable.calllog_calldetail_header_outgoing_call);
        else
            typeIcon.setImageResource(R.drawable.calllog_calldetail_header_missed_call);

        typeIcon.setOnClickListener(this);
        typeIcon.setTag(cursor.getString(1));
        durationView.setText(ContactActions.formatDuration(duration));
        dateView.setText(ContactActions.formatTimestamp(date, 3, context));
        view.setTag(cursor);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return ViewInflater.inflate(R.layout.calls_list_entry, null, context);
    }

    @Override
    public final void onClick(View view)
    {
        // The tag is the number that bindView stored on the tapped icon.
        ContactActions.callNumber((String) view.getTag(), this.activity);
    }
}
