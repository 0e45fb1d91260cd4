/*
 * Adapts a ContactSectionList into section headers and checkable contact rows for the
 * group-management screen. The activity supplies data through setSectionList, which also triggers
 * a redraw; until then the adapter reports zero rows. Header rows show their label, with two
 * labels rewritten. Contact rows show the name at the activity's text size, plus a selected or
 * unselected icon. For mode 0 the icon follows selectedGroupContacts and for mode 1
 * selectedNoGroupContacts, looked up by contact id.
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
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.data.ItemPosition;
import com.prisavik.android.app.quickcontact.data.SectionHeader;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.common.ViewInflater;

final class GroupManageAdapter extends BaseAdapter {
    private GroupManageActivity activity;
    /**
     * Null until setSectionList is first called. Each method below checks for null and falls back
     * to an empty list.
     */
    ContactSectionList sectionList;

    GroupManageAdapter(GroupManageActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Replacing the list and notifying in one step keeps the ListView from drawing new positions
     * against an old count.
     */
    static void setSectionList(GroupManageAdapter adapter, ContactSectionList sectionList) {
        adapter.sectionList = sectionList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sectionList == null ? 0 : sectionList.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return sectionList == null ? null : sectionList.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so every position reports -1.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and contacts type 1, matching the count of 2 below. A recycled
        // convertView therefore always comes from a row of the same kind, which keeps the casts in
        // getView valid.
        return sectionList == null ? -1 : sectionList.isGroupHeader(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (sectionList == null) {
            view = null;
        } else {
            ItemPosition item = sectionList.getItemAt(position);
            ContactRecord record = item.item;
            if (record instanceof SectionHeader) {
                // section header
                String headerText = ((SectionHeader) record).label;
                Context context = parent.getContext();
                TextView header;
                // A recycled header view is reused as is; only its text and gravity are reset
                // below.
                if (convertView == null) {
                    header = (TextView) ViewInflater.inflate(R.layout.section_header, null, context);
                    view = header;
                } else {
                    header = (TextView) convertView;
                    view = header;
                }
                // The label "@" is replaced with the other_contacts string and "0" with the text
                // "0 - 9"; any other label is shown unchanged.
                if (headerText.equals("@")) {
                    header.setText(activity.getString(R.string.other_contacts));
                } else if (headerText.equals("0")) {
                    header.setText("0 - 9");
                } else {
                    header.setText(headerText);
                }
                header.setGravity(Gravity.CENTER);
            } else {
                Context context = parent.getContext();
                if (convertView == null) {
                    view = ViewInflater.inflate(R.layout.group_entry_checkable_noimage, null, context);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView checkImage = (ImageView) view.findViewById(R.id.check_image);
                ViewUtils.setTextSizeIfChanged(textView, activity.settings.textSize);
                // The check icon is made non-clickable so it does not take taps meant for the row.
                checkImage.setClickable(false);
                textView.setText(item.item.displayName);

                // Stores the contact record on the row view, so code that handles the row can get
                // the record from the view.
                view.setTag(item.item);
                // Mode selects which selection map decides the icon; both maps are keyed by the
                // contact id.
                if (activity.mode == 0) {
                    if (activity.selectedGroupContacts.containsKey(item.item.id)) {
                        checkImage.setImageDrawable(activity.selectedIcon);
                    } else {
                        checkImage.setImageDrawable(activity.unselectedIcon);
                    }

                } else if (activity.mode == 1) {
                    if (activity.selectedNoGroupContacts.containsKey(item.item.id)) {
                        checkImage.setImageDrawable(activity.selectedIcon);
                    } else {
                        checkImage.setImageDrawable(activity.unselectedIcon);
                    }
                }

            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
