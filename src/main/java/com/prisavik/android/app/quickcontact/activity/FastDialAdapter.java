/*
 * Adapter for the fast dial list, with one row per key in FastDialActivity.dialKeys showing the
 * key and what is assigned to it. setContacts supplies a map from key to number and triggers a
 * redraw. getView looks up the row's key and shows one of four things. The value "voice_mail"
 * shows the voice mail string, a number with a matching contact shows the contact name, and any
 * other number shows itself. A missing key or map shows an add-contact prompt.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.util.ContactActions;

import java.util.HashMap;

/**
 * Adapter for the listview of {@link FastDialActivity}
 */
final class FastDialAdapter extends BaseAdapter {

    private FastDialActivity activity;
    private HashMap contacts;

    FastDialAdapter(final FastDialActivity activity) {
        this.activity = activity;
    }

    public final void setContacts(final HashMap contacts1) {
        contacts = contacts1;
        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        // One row per entry of FastDialActivity.dialKeys, no matter how many numbers are in the map.
        return FastDialActivity.dialKeys.length;
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public final Object getItem(final int i) {
        // No item object is returned for any row; a row is identified only by its position in
        // dialKeys.
        return null;
    }

    /**
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(final int i) {
        return i;
    }

    /**
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent1) {
        View view = convertView;
        if (view == null) {
            view = ViewInflater.inflate(R.layout.dialer_one_key_call_entry, null, activity);
        }

        TextView textTextView = (TextView) view.findViewById(R.id.txt1);
        textTextView.setText(FastDialActivity.dialKeys[position]);

        TextView numberTextView = (TextView) view.findViewById(R.id.txt2);
        String number = null;
        if (contacts != null) {
            // The map is keyed by the dialKeys strings themselves, so its keys must match them
            // exactly.
            number = (String) contacts.get(FastDialActivity.dialKeys[position]);
        }

        if (number != null) {
            // The value voice_mail is shown as the localized voice mail label and is never looked
            // up as a contact.
            if (number.equals("voice_mail")) {
                numberTextView.setText(R.string.voice_mail);
            } else {
                // A number such as 555 that matches a saved contact shows the contact's name; with
                // no match, 555 itself is shown.
                String name = ContactActions.getContactNameByNumber(number, activity);
                if (name != null) {
                    numberTextView.setText(name);
                } else {
                    numberTextView.setText(number);
                }
            }
        } else {
            numberTextView.setText(R.string.quickcall_add_contact);
        }
        return view;
    }
}
