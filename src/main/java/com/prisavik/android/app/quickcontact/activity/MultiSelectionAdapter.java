/*
 * Adapts the owning activity's ContactSectionList into a list with two row types: section headers
 * and checkable contact rows. The adapter holds no data of its own. Contacts, the selection map,
 * text size and check drawables are read from the activity on each call, so setContacts swaps the
 * list there and then notifies observers. A null contacts list makes the adapter report zero rows
 * and return no views.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.data.ItemPosition;
import com.prisavik.android.app.quickcontact.data.SectionHeader;

/**
 * ListAdapter for {@see com.prisavik.android.app.quickcontact.activity.MultiSelectionContactActivity}
 */
final class MultiSelectionAdapter extends BaseAdapter {

    /**
     * The activity owns the state shared by this adapter and the option menu: the contacts list
     * and the selection map.
     */
    MultiSelectionContactActivity activity;
    
    MultiSelectionAdapter(MultiSelectionContactActivity act) {
        this.activity = act;
    }

    /**
     * Replace the activity's contacts and refresh the list.
     */
    static void setContacts(MultiSelectionAdapter adapter, ContactSectionList contacts) {
        adapter.activity.contacts = contacts;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (this.activity.contacts == null)
            return 0;
        return this.activity.contacts.getItemCount();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.contacts == null ? null : this.activity.contacts.getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are not used here; instead each contact row view carries its ContactRecord as a tag.
        return -1L;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is a header and type 1 a contact row, which matches the count of 2 from
        // getViewTypeCount. ListView only hands back a recycled view of the same type, which keeps
        // the casts below valid.
        return this.activity.contacts == null ? IGNORE_ITEM_VIEW_TYPE : (this.activity.contacts.isGroupHeader(position) ? 0 : 1);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (this.activity.contacts == null)
            return null;
        
        View v = null;
        ItemPosition pos = this.activity.contacts.getItemAt(position);
        if (pos.item instanceof SectionHeader) {
            String name = ((SectionHeader) pos.item).label;
            Context context = parent.getContext();
            TextView text;
            if (convertView == null)
                v = text = (TextView) ViewInflater.inflate(R.layout.section_header, null, context);
            else
                text = (TextView) (v = convertView);
            // The labels "@" and "0" are shown as buckets: "@" shows the other-contacts string and
            // "0" shows "0 - 9". Any other label, such as "B", is shown as is.
            if (name.equals("@"))
                text.setText(this.activity.getString(R.string.other_contact));
            else if (name.equals("0"))
                text.setText("0 - 9");
            else
                text.setText(name);
            text.setGravity(Gravity.CENTER);
        } else {
            Context context = parent.getContext();
            if (convertView == null)
                v = ViewInflater.inflate(R.layout.group_entry_checkable_noimage, null, context);
            else
                v = convertView;

            TextView text = (TextView) v.findViewById(R.id.text);
            ImageView check = (ImageView) v.findViewById(R.id.check_image);

            ViewUtils.setTextSizeIfChanged(text, this.activity.setting.textSize);
            text.setText(pos.item.displayName);
            v.setTag(pos.item);
            // The check image is set on every bind from the selection map, keyed by contact id, so
            // a recycled row never keeps the image of its earlier contact.
            if (this.activity.selection.map.containsKey(pos.item.id))
                check.setImageDrawable(this.activity.checkedDrawable);
            else
                check.setImageDrawable(this.activity.uncheckedDrawable);
        }

        return v;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

}
