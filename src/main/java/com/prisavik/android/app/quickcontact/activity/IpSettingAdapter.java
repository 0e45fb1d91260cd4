/*
 * Cursor adapter for the list of IP dialing numbers. Each row shows the number from column 1 and a
 * single-choice icon that is on when column 2 holds 1. Each row also has a delete button whose
 * clicks go to the IP setting activity. bindView puts column 0 on the delete button as a string
 * tag and tags the whole row with the shared cursor.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.movester.quickcontact.R;

public final class IpSettingAdapter extends CursorAdapter {

    private IPSettingActivity activity;

    public IpSettingAdapter(final IPSettingActivity activity, final Context context,
            final Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        ImageView check = (ImageView) view.findViewById(R.id.check);
        ImageView deleview = (ImageView) view.findViewById(R.id.delete);
        TextView number = (TextView) view.findViewById(R.id.ip_number);
        number.setText(cursor.getString(1));
        // Any value other than 1 shows the off icon.
        if (cursor.getInt(2) == 1) {
            check.setImageResource(R.drawable.single_choice_on);
        } else {
            check.setImageResource(R.drawable.single_choice_off);
        }
        deleview.setOnClickListener(activity);
        // The tag carries column 0 as a string, so the delete view identifies its row on its own.
        deleview.setTag(cursor.getString(0));
        // The tag is the shared cursor itself, which later binds move, so it points at this row
        // only until the next bind.
        view.setTag(cursor);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor,
            final ViewGroup viewgroup) {
        RelativeLayout relativeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(
                R.layout.ip_item, null);
        return relativeLayout;
    }
}
