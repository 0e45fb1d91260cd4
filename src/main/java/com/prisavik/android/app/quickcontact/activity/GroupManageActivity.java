/*
 * Lets the user pick one contact group of an account and move contacts into or out of it. process
 * loads the data into fields, and complete shows them through updateList. process first writes any
 * confirmed change held in the two selection tables, then reloads the accounts, the group list and
 * the member and non-member section lists. Clicks switch the shown list through mode, tick
 * contacts into the table of the current mode, pick another group, or ask for confirmation. Only a
 * run with reloadPending set writes to the contacts.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.calllog.ContactGroupManager;
import com.prisavik.android.app.quickcontact.calllog.ContactListLoader;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.data.ContactEntry;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.data.ContactSorter;
import com.prisavik.android.app.quickcontact.data.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class GroupManageActivity extends SecondLevelActivity implements
        DialogInterface.OnClickListener, OnClickListener, OnItemClickListener, Job {

    private ListView listView;
    private GroupManageAdapter adapter;

    private JobHandler contactLoader;

    private TextView groupLabel;

    private Button groupButton;

    private Button noGroupButton;

    private Button commitButton;

    private StringPair account;

    /**
     * Row check images: selectedIcon when a contact enters the table of the current mode,
     * unselectedIcon when it is taken out again.
     */
    Drawable selectedIcon;
    Drawable unselectedIcon;
    private CallCache cacheHelper;

    private Drawable headerDrawable;

    /**
     * Contacts ticked in the member list (mode 0), keyed by contact id as a boxed long; a
     * confirmed change removes these from the current group.
     */
    Hashtable selectedGroupContacts = new Hashtable();

    /**
     * Contacts ticked in the non-member list (mode 1), keyed the same way; a confirmed change adds
     * these to the current group.
     */
    Hashtable selectedNoGroupContacts = new Hashtable();

    private ContactSectionList groupList;

    /**
     * Non-member list of the current group; it stays null until a process run gets that far, which
     * the no-group button checks before showing it.
     */
    private ContactSectionList noGroupList;

    /**
     * Named groups of the current account, in account order; groupIndex and the positions of the
     * group picker's items both index this list.
     */
    private ArrayList groups = new ArrayList();

    private int groupIndex = 0;

    private ContactListLoader contactLoaderFactory;

    private ContactGroupManager groupMover;

    // 0 for group, 1 for noGroup.
    int mode = 0;

    /**
     * Set by prepareGroupChange; the next process run writes both selection tables to the contacts
     * before reloading, then clears the flag so the change is applied once.
     */
    boolean reloadPending = false;

    /** Marks the confirmed change for the next process run. */
    static void prepareGroupChange(GroupManageActivity activity) {
        activity.reloadPending = true;
    }

    /**
     * Runs from complete: sets the adapter on the first result only, shows the current group's
     * name and hands the adapter the section list that matches mode.
     */
    private void updateList(Object arg) {
        if (listView.getAdapter() == null)
            listView.setAdapter(adapter);
        ContactEntry current = (ContactEntry) groups.get(groupIndex);
        groupLabel.setText(current.name);
        if (mode == 0) {
            GroupManageAdapter.setSectionList(adapter, groupList);
        } else if (mode == 1) {
            GroupManageAdapter.setSectionList(adapter, noGroupList);
        }
    }

    final void reload() {
        // Passes this activity as the job to the shared JobHandler with no argument; process loads
        // the data into fields and complete shows it.
        contactLoader.execute(this, null);
    }

    @Override
    public final Object process(final Object arg) {
        if (reloadPending) {
            ArrayList tmpArrayList = new ArrayList(Math.max(selectedNoGroupContacts.size(),
                    selectedGroupContacts.size()));
            // Ticked members become the contacts to remove, and ticked non-members, below, the
            // contacts to add.
            tmpArrayList.addAll(selectedGroupContacts.values());
            ContactRecord[] removedContacts = (ContactRecord[]) (tmpArrayList
                    .toArray(new ContactRecord[tmpArrayList.size()]));
            tmpArrayList.clear();
            tmpArrayList.addAll(selectedNoGroupContacts.values());
            ContactRecord[] addedContacts = (ContactRecord[]) (tmpArrayList
                    .toArray(new ContactRecord[tmpArrayList.size()]));

            ContactEntry groupEntry = (ContactEntry) groups.get(groupIndex);

            StringPair type = account;
            // The map from mapRawContactIds is built once for the account and shared by the add
            // and remove calls.
            HashMap map = ContactGroupManager.mapRawContactIds(this, type.first, type.second);
            if (addedContacts != null && addedContacts.length != 0) {
                ContactGroupManager.addToGroups(this, addedContacts, groupEntry, map);
            }
            if (removedContacts != null && removedContacts.length != 0) {
                ContactGroupManager.removeFromGroups(this, removedContacts, groupEntry, map);
            }
            // Selections and the flag are cleared after both writes, so the reload below starts
            // with nothing ticked and the same change is not written twice.
            tmpArrayList.clear();
            selectedGroupContacts.clear();
            selectedNoGroupContacts.clear();
            reloadPending = false;
        }

        // Accounts are read again on every run, so an account that has gone since the last run is
        // caught by the search below.
        StringPair[] accounts = groupMover.loadAccounts();
        int groupId = -1;
        String accountName = null;
        String accountType = null;

        // The first run takes the account from the starting intent. If the intent names no
        // account, the first loaded account and its first group are used, which needs at least one
        // account. Later runs keep the account already shown.
        if (firstLoad) {
            Intent invoke = getIntent();
            accountName = invoke.getStringExtra("account_name");
            if (accountName != null) {
                accountType = invoke.getStringExtra("account_type");
                groupId = invoke.getIntExtra("group_id", 0);
            } else {
                accountName = accounts[0].first;
                accountType = accounts[0].second;
                groupIndex = 0;
            }
            firstLoad = false;
        } else {
            accountName = account.first;
            accountType = account.second;
        }

        StringPair previous = account;
        account = null;
        // If no loaded account matches, the run returns null and keeps the old lists, groupIndex
        // and account.
        for (StringPair stringPair : accounts) {
            if (accountName.equals(stringPair.first) && accountType.equals(stringPair.second)) {
                account = stringPair;
                break;
            }
        }
        if (account == null) {
            System.err.println("Error, account has changed, can not find old account "
                    + accountName + ", " + accountType);
            account = previous;
            return null;
        }

        groups.clear();
        ArrayList entries = account.items;
        int groupCount = entries.size();

        for (int i = 0; i < groupCount; i++) {
            ContactEntry contactEntry = (ContactEntry) entries.get(i);
            if (contactEntry.name != null)
                groups.add(contactEntry);
            // Finds the requested group's position in the named list, once. For example, entries A
            // (id 3), an unnamed entry (id 4) and B (id 7) with group_id 7 give groups [A, B] and
            // groupIndex 1. When nothing matches, groupIndex keeps its previous value.
            if (groupId != -1) {
                if (groupId == contactEntry.id) {
                    groupIndex = groups.size() - 1;
                    groupId = -1;
                }
            }
        }

        ContactEntry group = (ContactEntry) groups.get(groupIndex);
        // The pair's first list feeds groupList (mode 0) and its second feeds noGroupList (mode
        // 1); each is sorted before it is split into sections.
        Pair contactsDivided = groupMover.splitGroupMembers(group, account.first, account.second);

        ArrayList pastGroup = (ArrayList) contactsDivided.first;
        ContactSorter.sortContacts(pastGroup);
        groupList = ContactListLoader.buildSections(pastGroup);

        pastGroup = (ArrayList) contactsDivided.second;
        ContactSorter.sortContacts(pastGroup);
        noGroupList = ContactListLoader.buildSections(pastGroup);
        return null;
    }

    @Override
    public final void complete(Object result, Object arg) {

        updateList(arg);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-negative which is a picked item of the group dialog; negative values are dialog
        // buttons, which only close it. Picking another group drops both selection tables, since
        // their contacts belong to the old group's lists, and then reloads.
        if (which >= 0) {
            if (groupIndex != which) {
                groupIndex = which;
                selectedNoGroupContacts.clear();
                selectedGroupContacts.clear();

                reload();
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_selected:
                // Names are built in the order of groups, so a picked position can be used as
                // groupIndex directly.
                String[] groupNames = new String[groups.size()];
                for (int i = 0; i < groupNames.length; i++) {
                    ContactEntry entry = (ContactEntry) groups.get(i);
                    groupNames[i] = entry.name;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.select_group).setSingleChoiceItems(groupNames, groupIndex,
                        this);
                builder.setNegativeButton(R.string.cancel, this).show();
                break;
            case R.id.group_button:
                // The button of the shown list is disabled and the other one enabled, so each acts
                // as a tab.
                mode = 0;
                groupButton.setEnabled(false);
                noGroupButton.setEnabled(true);

                GroupManageAdapter.setSectionList(adapter, groupList);
                break;
            case R.id.no_group_button:
                mode = 1;
                noGroupButton.setEnabled(false);
                groupButton.setEnabled(true);
                // A null list means no process run has filled it yet; reload fills it, and
                // updateList then shows it because mode is already 1.
                if (noGroupList == null) {
                    reload();
                } else {
                    GroupManageAdapter.setSectionList(adapter, noGroupList);
                }
                break;
            case R.id.button_commit:
                // Committing needs at least one ticked contact in either table; otherwise an info
                // dialog closes through this activity's button handler.
                if (selectedGroupContacts.size() == 0 && selectedNoGroupContacts.size() == 0) {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.group_move_must_select_contacts));
                    builder.setNegativeButton(getString(R.string.ok), this);
                    builder.show();
                } else {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.group_move_confirm));
                    builder.setNegativeButton(getString(R.string.cancel), this);
                    builder.setPositiveButton(getString(R.string.ok),
                            new GroupManageConfirmListener(this));
                    builder.show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_manage);

        // Order matters: the loader needs the call cache, and the group manager needs the loader.
        cacheHelper = CallCache.getInstance();
        contactLoaderFactory = new ContactListLoader(settings, this, cacheHelper);
        groupMover = new ContactGroupManager(contactLoaderFactory, this);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);
        adapter = new GroupManageAdapter(this);

        contactLoader = JobHandler.getInstance();
        groupLabel = (TextView) this.findViewById(R.id.group_selected);
        groupButton = (Button) this.findViewById(R.id.group_button);
        noGroupButton = (Button) this.findViewById(R.id.no_group_button);
        commitButton = (Button) this.findViewById(R.id.button_commit);
        groupButton.setEnabled(false);
        groupButton.setOnClickListener(this);
        noGroupButton.setOnClickListener(this);
        groupLabel.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        listView.setEmptyView(findViewById(R.id.member_empty));

        // The two check drawables are read from the styled array before it is recycled; the header
        // drawable comes from AppUtils with the same attribute set.
        TypedArray arr = getTheme().obtainStyledAttributes(ResourceIds.attrs);
        selectedIcon = arr.getDrawable(29);
        unselectedIcon = arr.getDrawable(30);
        headerDrawable = AppUtils.resolveThemeDrawable(this, ResourceIds.attrs, 34);
        arr.recycle();
        // The first load starts only after every view and listener is set, since complete uses
        // listView, groupLabel and the adapter.
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared job handler, then detaches the drawables' callbacks and drops the
        // drawables, so they keep no hold on this activity's views.
        contactLoader.release();

        selectedIcon.setCallback(null);
        unselectedIcon.setCallback(null);
        headerDrawable.setCallback(null);

        selectedIcon = null;
        unselectedIcon = null;
        headerDrawable = null;
    }

    private boolean firstLoad = true;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Rows carry their ContactRecord as a tag, and untagged rows are ignored. A tap toggles
        // the contact in the table of the current mode and updates the row's check image, so each
        // list keeps its own selection across tab switches.
        ContactRecord record = (ContactRecord) view.getTag();
        if (record != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.check_image);
            long contactId = record.id;

            if (mode == 0) {
                if (selectedGroupContacts.containsKey(contactId)) {
                    selectedGroupContacts.remove(contactId);
                    imageView.setImageDrawable(unselectedIcon);
                } else {
                    selectedGroupContacts.put(contactId, record);
                    imageView.setImageDrawable(selectedIcon);
                }
            } else if (mode == 1) {
                if (selectedNoGroupContacts.containsKey(contactId)) {
                    imageView.setImageDrawable(unselectedIcon);
                    selectedNoGroupContacts.remove(contactId);
                } else {
                    selectedNoGroupContacts.put(contactId, record);
                    imageView.setImageDrawable(selectedIcon);
                }
            }
        }
    }

}
