/*
 * Expandable list adapter for call memos. Each group is a SectionData for one call, and its
 * children are that call's DisplayItem memos. setGroups swaps the list and notifies observers;
 * until it is called, both counts are zero. Group rows show the caller's name or number, the phone
 * type label, a call direction icon and a formatted date. Child rows show a memo type icon and
 * text, plus view and delete buttons that send clicks to the CalllogMenoActivity with the memo as
 * their tag.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.data.holder.DisplayItem;
import com.prisavik.android.app.quickcontact.data.holder.SectionData;

import java.util.ArrayList;

final class MemoExpandableAdapter extends BaseExpandableListAdapter {

    private CalllogMenoActivity activity;

    /**
     * Null until setGroups is called. Each element is cast to SectionData, and its entries are
     * cast to DisplayItem.
     */
    private ArrayList groups;

    MemoExpandableAdapter(final CalllogMenoActivity calllogMenoActivity) {
        activity = calllogMenoActivity;
    }

    public final void setGroups(final ArrayList groups1) {
        groups = groups1;
        notifyDataSetChanged();
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        // Reads the child straight from the group's entries with no null check, so groups must be
        // set and the positions must be in range.
        return ((SectionData) groups.get(groupPosition)).getEntries().get(childPosition);
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        // Child ids come from the memo itself, while group ids are positions.
        return ((DisplayItem) getChild(groupPosition, childPosition)).getId();
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, final View convertView, final ViewGroup parent) {
        View view;
        ImageView typeImageView;
        TextView typeTextView;
        SectionData sectionData = (SectionData) groups.get(groupPosition);
        DisplayItem displayItem = (DisplayItem) sectionData.getEntries().get(childPosition);
        // Reuses a recycled view when given one. Every field set below is therefore overwritten on
        // each bind, except the type icon and text for unknown types.
        if (convertView == null) {
            view = ViewInflater.inflate(R.layout.memo_children_list, null, activity);
        } else {
            view = convertView;
        }

        typeImageView = (ImageView) view.findViewById(R.id.memo_type_imageview);
        typeTextView = (TextView) view.findViewById(R.id.memo_type_textview);
        ImageView deleteView = (ImageView) view.findViewById(R.id.delete_memo);
        ImageView viewMemo = (ImageView) view.findViewById(R.id.view_memo);

        // Both buttons send clicks to the activity and carry the same DisplayItem as tag, so a
        // handler can get the memo from whichever view was clicked.
        deleteView.setOnClickListener(activity);
        viewMemo.setOnClickListener(activity);
        deleteView.setTag(displayItem);
        viewMemo.setTag(displayItem);

        // The memo type: 1 is text, 2 is image and 3 is sound. Any other value
        // leaves the icon and text of a recycled view unchanged.
        if (displayItem.getType() == 2) {
            typeImageView.setImageResource(R.drawable.memo_image);
            typeTextView.setText(activity.getResources().getString(R.string.image_memo));
        } else if (displayItem.getType() == 3) {
            typeImageView.setImageResource(R.drawable.memo_sound);
            typeTextView.setText(activity.getResources().getString(R.string.sound_memo));
        } else if (displayItem.getType() == 1) {
            typeImageView.setImageResource(R.drawable.memo_text);
            typeTextView.setText(activity.getResources().getString(R.string.text_memo));
        }

        // groupList's tag is overwritten on every child and group bind, so it holds the row bound
        // last, not the row the user picked.
        this.activity.groupList.setTag(displayItem);
        return view;
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        // Zero when no groups are set; otherwise the section's entry count.
        if (groups != null) {
            return ((SectionData) groups.get(groupPosition)).getEntries().size();
        }

        return 0;
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        // Unlike the count methods, this has no null check and needs groups to be set.
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        // Group ids are positions, so they shift when setGroups supplies a different list.
        return groupPosition;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded,
            final View convertView, final ViewGroup parent) {
        SectionData section = (SectionData) groups.get(groupPosition);
        View view;
        if (convertView == null) {
            view = ViewInflater.inflate(R.layout.memo_group_list, null, activity);
        } else {
            view = convertView;
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.contact_name);
        TextView labelTextView = (TextView) view.findViewById(R.id.label);
        TextView numberTextView = (TextView) view.findViewById(R.id.number);
        TextView dateTextView = (TextView) view.findViewById(R.id.date);
        ImageView typeImageView = (ImageView) view.findViewById(R.id.call_type);

        String number = section.getNumber();
        // getContactNameByNumber returns the matching contact name or null.
        String name = ContactActions.getContactNameByNumber(number, activity);
        // With no matching contact, the number is shown as the name and the label and number views
        // are emptied, so a recycled view keeps no earlier values there.
        if (name == null) {
            nameTextView.setText(number);
            labelTextView.setText("");
            numberTextView.setText("");
        } else {
            nameTextView.setText(name);
            // getTypeLabelResource maps the stored phone type to a label string resource, such as
            // the Mobile label for the mobile type. The lookup runs only when a contact matched.
            labelTextView.setText(activity.getResources().getString(
                    ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(section.getNumberType())));
            numberTextView.setText(number);
        }

        // 1 shows the incoming icon, 2 the outgoing icon, and any other value the missed icon.
        int type = section.getCallType();
        if (type == 1) {
            typeImageView.setImageResource(R.drawable.calllog_calldetail_header_incoming_call);
        } else if (type == 2) {
            typeImageView.setImageResource(R.drawable.calllog_calldetail_header_outgoing_call);
        } else {
            typeImageView.setImageResource(R.drawable.calllog_calldetail_header_missed_call);
        }
        dateTextView
                .setText(ContactActions.formatTimestamp(section.getDate(),
                        3, activity));
        // Overwrites the tag set by any child bind with this section.
        activity.groupList.setTag(section);
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        // False because child ids come from the memos and group ids are positions, and neither is
        // tied to a fixed row.
        return false;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Children cannot be selected; interaction goes through their view and delete buttons
        // instead.
        return false;
    }
}
