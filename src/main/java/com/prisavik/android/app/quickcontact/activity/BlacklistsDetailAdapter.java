package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.util.ContactActions;

final class BlacklistsDetailAdapter extends CursorAdapter {

    private BlacklistsDetailActivity activity;

    public BlacklistsDetailAdapter(final BlacklistsDetailActivity activity, final Activity context,
            final Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        ImageView delete = (ImageView) view.findViewById(R.id.remove_blacklist);
        ImageView edit = (ImageView) view.findViewById(R.id.edit_blacklist);
        TextView num = (TextView) view.findViewById(R.id.number);
        TextView name = (TextView) view.findViewById(R.id.contact_name);
        // Both buttons send their clicks to the activity.
        delete.setOnClickListener(activity);
        edit.setOnClickListener(activity);
        // Column 1 holds the blacklisted number.
        String number = cursor.getString(1);
        String contact_name = ContactActions.getContactNameByNumber(number, activity);
        // With no matching contact, the number goes into the name field and the number view is
        // emptied, so a recycled row keeps no earlier number there.
        if (contact_name != null) {
            name.setText(contact_name);
            num.setText(number);
        } else {
            name.setText(number);
            num.setText("");
        }
        // Both buttons carry the shared cursor, not a copy of the row; a click moves it back to
        // the row of the tapped button.
        edit.setTag(cursor);
        delete.setTag(cursor);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor,
            final ViewGroup viewgroup) {
        return ViewInflater.inflate(R.layout.blacklists_detail_list, null, context);
    }
}
