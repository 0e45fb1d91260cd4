/*
 * Reads every non-deleted contact group with its group_visible flag, plus each account's
 * ungrouped_visible setting, into parallel lists whose index is the dialog row. createDialog loads
 * these once and shows them as a multi-choice dialog. onClick records ticks in checked, while
 * saved keeps the provider's values; hasChanges compares the two. saveChanges writes only the rows
 * that differ and then makes them equal, and it reads checked, so createDialog must have run
 * first.
 */
package com.prisavik.android.app.quickcontact.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.setting.ActivitySettings;

import java.util.ArrayList;

/**
 * Lets the user pick the groups whose contacts are listed: every group of every account, and per
 * account its contacts in no group. Ticks are kept until saveChanges writes them to the contacts
 * provider (group_visible, ungrouped_visible), so a second createDialog shows them again.
 */
public final class GroupSelectionDialog implements DialogInterface.OnMultiChoiceClickListener {
    private final Context context;

    /** Per entry: account name, account type, group id (-1 for the account's ungrouped contacts). */
    private final ArrayList<Object[]> entries = new ArrayList<Object[]>();
    /**
     * Dialog text per entry. entries, labels, saved and checked all share one index, which is the
     * row the dialog passes to onClick.
     */
    private final ArrayList<String> labels = new ArrayList<String>();
    /**
     * Visibility as last read from or written to the provider.
     */
    private boolean[] saved;
    /**
     * Visibility as ticked now. It stays null until load runs, which is how createDialog knows to
     * load only once.
     */
    private boolean[] checked;

    public GroupSelectionDialog(Context context, ActivitySettings settings, JobHandler jobs) {
        this.context = context;
    }

    private void load() {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Boolean> visible = new ArrayList<Boolean>();
        ArrayList<String> accounts = new ArrayList<String>();
        Cursor groups = resolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id", "title", "group_visible", "account_name", "account_type"}, "deleted=0", null,
                "account_name, account_type, _id");
        // Rows come sorted by account, so each account's ungrouped entry lands just before its
        // groups. For example, account A with groups 5 and 7, then B with group 9, gives A
        // ungrouped, 5, 7, B ungrouped, 9.
        while (groups != null && groups.moveToNext()) {
            String name = groups.getString(3);
            String type = groups.getString(4);
            if (!accounts.contains(name + "&" + type)) {
                accounts.add(name + "&" + type);
                addUngrouped(resolver, name, type, visible);
            }
            entries.add(new Object[] {name, type, groups.getLong(0)});
            labels.add(groups.getString(1));
            visible.add(groups.getInt(2) == 1);
        }
        if (groups != null) {
            groups.close();
        }
        saved = new boolean[visible.size()];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = visible.get(i);
        }
        // A copy, so ticks in the open dialog leave saved untouched until saveChanges.
        checked = saved.clone();
    }

    private void addUngrouped(ContentResolver resolver, String name, String type, ArrayList<Boolean> visible) {
        // An account with no settings row, or a null cursor, counts as showing its ungrouped
        // contacts.
        boolean ungrouped = true;
        Cursor setting = resolver.query(ContactsContract.Settings.CONTENT_URI, new String[] {"ungrouped_visible"},
                "account_name=? and account_type=?", new String[] {name, type}, null);
        if (setting != null) {
            if (setting.moveToFirst()) {
                ungrouped = setting.getInt(0) == 1;
            }
            setting.close();
        }
        // Group id -1 tells saveChanges that this entry is the account setting, not a group row.
        entries.add(new Object[] {name, type, -1L});
        labels.add(name + ": " + context.getString(R.string.contact_no_group));
        visible.add(ungrouped);
    }

    public final Dialog createDialog() {
        if (checked == null) {
            load();
        }
        return new AlertDialog.Builder(context).setTitle(R.string.select_group)
                .setMultiChoiceItems(labels.toArray(new String[labels.size()]), checked, this)
                .setPositiveButton(R.string.ok, null).create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    /**
     * False before the first createDialog, since checked is still null then.
     */
    public final boolean hasChanges() {
        return checked != null && !java.util.Arrays.equals(saved, checked);
    }

    public final void saveChanges() {
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i] == saved[i]) {
                continue;
            }
            Object[] entry = entries.get(i);
            ContentValues values = new ContentValues();
            long group = (Long) entry[2];
            if (group == -1) {
                values.put("ungrouped_visible", checked[i] ? 1 : 0);
                // An update that touches no row means the account has no settings row yet. One is
                // then inserted, carrying the account columns that the update's where clause
                // matched on.
                if (resolver.update(ContactsContract.Settings.CONTENT_URI, values, "account_name=? and account_type=?",
                        new String[] {(String) entry[0], (String) entry[1]}) == 0) {
                    values.put("account_name", (String) entry[0]);
                    values.put("account_type", (String) entry[1]);
                    resolver.insert(ContactsContract.Settings.CONTENT_URI, values);
                }
            } else {
                values.put("group_visible", checked[i] ? 1 : 0);
                resolver.update(ContactsContract.Groups.CONTENT_URI, values, "_id=?", new String[] {String.valueOf(group)});
            }
        }
        // After saving, hasChanges is false and a repeat call writes nothing.
        saved = checked.clone();
    }
}
