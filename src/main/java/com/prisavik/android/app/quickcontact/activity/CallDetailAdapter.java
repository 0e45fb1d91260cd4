/*
 * List adapter that shows CallItem objects one row each, with an icon, a title and an optional
 * second line holding a label and a number. getView reuses a recycled row when one is given and
 * tags the row with its CallItem. It then uses the item's label and number to choose which parts
 * of the second line to show. The list is kept by reference, and every element must be a CallItem
 * or the cast in getView fails.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;

import java.util.List;

final class CallDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List items;

    public CallDetailAdapter(final Context context, final List list) {
        items = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(final int i) {
        // Ids are just positions, so they change if the list is reordered.
        return i;
    }

    @Override
    public final View getView(final int i, final View view, final ViewGroup viewgroup) {
        View convertView;

        if (view != null) {
            convertView = view;
        } else {
            convertView = inflater.inflate(R.layout.call_detail_list_item, viewgroup, false);
        }
        CallItem callItem = (CallItem) items.get(i);
        // Tagging the row with its item makes the CallItem reachable from the view alone.
        convertView.setTag(callItem);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        imageView.setImageResource(callItem.iconRes);
        textView.setText(callItem.title);
        View secondLine = convertView.findViewById(R.id.line2);
        boolean hasEmptyLabel;
        boolean hasEmptyNumber;
        // True when either the label or the number is empty.
        boolean missingPart;
        hasEmptyNumber = TextUtils.isEmpty(callItem.number);
        hasEmptyLabel = TextUtils.isEmpty(callItem.label);
        if (!hasEmptyLabel && !hasEmptyNumber) {
            missingPart = false;
        } else {
            missingPart = true;
        }
        // The second line shows unless the number is empty. Label "Mobile" with number "555" shows
        // both. An empty label with number "555" shows the number only, with the label view gone.
        // An empty number hides the whole line, whatever the label.
        if (!missingPart || !hasEmptyNumber) {
            secondLine.setVisibility(View.VISIBLE);
            TextView labelView = (TextView) convertView.findViewById(R.id.label);
            // Here missingPart can only mean an empty label, since an empty number would have
            // taken the else branch.
            if (missingPart) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setText(callItem.label);
                labelView.setVisibility(View.VISIBLE);
            }
            ((TextView) convertView.findViewById(R.id.number)).setText(callItem.number);
        } else {
            secondLine.setVisibility(View.GONE);
        }

        return convertView;
    }
}
