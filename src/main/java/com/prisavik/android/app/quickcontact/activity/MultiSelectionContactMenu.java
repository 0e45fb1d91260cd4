/*
 * Builds a three-item option menu for the multi-selection screen and applies the chosen bulk
 * change to the activity's selection map. Check all, invert and uncheck all each walk every record
 * of every group in the activity's contacts, adding or removing its id key. Each then tells the
 * adapter to redraw, because the adapter reads the check state live from the map. The switch
 * matches selected ids against the same string resources passed to addItem. Any other id returns
 * false.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;

import java.util.ArrayList;

/**
 * Option menu for {@see com.prisavik.android.app.quickcontact.activity.MultiSelectionContactActivity}
 */
final class MultiSelectionContactMenu extends ActivityHelper {
    private MultiSelectionContactActivity activity;
    
    MultiSelectionContactMenu(MultiSelectionContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog menu = getOptionMenu();
        menu.addItem(R.string.check_all,   R.drawable.multiselection_select_all, R.string.check_all);
        menu.addItem(R.string.inverse,     R.drawable.multiselection_inverse, R.string.inverse);
        menu.addItem(R.string.no_check_all, R.drawable.multiselection_select_none, R.string.no_check_all);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int id) {
        boolean result = false;
        switch (id) {
        case R.string.inverse:
            LookupTables tables = this.activity.selection;
            // Precondition: the contacts list must be loaded, because it is dereferenced here
            // without a null check.
            ContactSectionList contacts = this.activity.contacts;
            for (int i = 0; i < contacts.getGroupCount(); i++) {
                ArrayList<ContactRecord> records = contacts.getGroup(i).getItems();
                for (int j = 0; j < records.size(); j++) {
                    ContactRecord record = records.get(j);
                    long contactId = record.id;
                    // Toggles each listed id. Example: with ids 1, 2 and 3 listed and only 2
                    // selected, the result is 1 and 3 selected. Selected ids that are not in the
                    // list stay as they were.
                    if (tables.map.containsKey(contactId))
                        tables.map.remove(contactId);
                    else
                        tables.map.put(contactId, record);
                }
            }
            // Without this call, rows already on screen would keep their old check images.
            this.activity.contactAdapter.notifyDataSetChanged();
            result = true;
            break;

        case R.string.check_all:
            tables = this.activity.selection;
            contacts = this.activity.contacts;
            for (int i = 0; i < contacts.getGroupCount(); i++) {
                ArrayList<ContactRecord> records = contacts.getGroup(i).getItems();
                for (int j = 0; j < records.size(); j++) {
                    ContactRecord record = records.get(j);
                    long contactId = record.id;
                    // Ids already selected are skipped, so their stored record value is kept
                    // rather than replaced.
                    if (!tables.map.containsKey(contactId))
                        tables.map.put(contactId, record);
                }
            }
            this.activity.contactAdapter.notifyDataSetChanged();
            result = true;
            break;

        case R.string.no_check_all:
            tables = this.activity.selection;
            contacts = this.activity.contacts;
            for (int i = 0; i < contacts.getGroupCount(); i++) {
                ArrayList<ContactRecord> records = contacts.getGroup(i).getItems();
                for (int j = 0; j < records.size(); j++) {
                    long contactId = records.get(j).id;
                    // Removes only the ids that are listed; a selected id missing from contacts
                    // stays in the map.
                    if (tables.map.containsKey(contactId))
                        tables.map.remove(contactId);
                }
            }
            this.activity.contactAdapter.notifyDataSetChanged();
            result = true;
            break;

        default:
            break;
        }
        return result;
    }
}
