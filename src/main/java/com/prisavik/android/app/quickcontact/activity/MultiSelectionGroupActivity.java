/*
 * Loads contact groups through ContactGroupManager, shows them in an expandable list and runs
 * delete, set-ringtone and send-SMS actions on the selected contacts. runAction hands a code to
 * the JobHandler, and process does the work for 0 (load groups), 1 (delete), 2 (ringtone) or 3
 * (SMS). complete then switches on the same code to update the list. Child clicks go to the
 * expandable adapter, which is given this activity's selection table; the buttons here read and
 * clear that same table. The ringtone choice comes back through onActivityResult and is stored in
 * ringtoneUri2 before action 2 runs.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.calllog.ContactExpandableAdapter;
import com.prisavik.android.app.quickcontact.calllog.ContactGroupManager;
import com.prisavik.android.app.quickcontact.calllog.ContactListLoader;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.StringPair;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.util.ContactActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * 群组选择
 * 
 */
public class MultiSelectionGroupActivity extends
        MultiSelectionSecondLevelActivity implements View.OnClickListener, Job
{

    ContactExpandableAdapter groupAdapter;

    private ExpandableListView groupListView;

    /**
     * Result of the last action 0; when it is null or empty, no new groups are handed to the
     * adapter.
     */
    private StringPair[] groups;

    private ContactGroupManager groupLoader;

    private CallCache contactManager;

    private ContactListLoader contactLoader;

    /**
     * Ringtone picked for this screen, kept here rather than in the inherited ringtoneUri field.
     */
    private Uri ringtoneUri2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiselection_group);

        findViewById(R.id.multiselection_sms_textview)
                .setOnClickListener(this);
        findViewById(R.id.multiselection_setting_ring_textview)
                .setOnClickListener(this);
        findViewById(R.id.multiselection_delete_textview).setOnClickListener(
                this);

        contactManager = CallCache.getInstance();
        contactLoader = new ContactListLoader(setting, this, contactManager);
        // Each loader wraps the one built before it: the group manager takes the contact loader,
        // which takes the shared cache, so this construction order is required.
        groupLoader = new ContactGroupManager(contactLoader, this);

        groupListView = (ExpandableListView) findViewById(R.id.list);

        // The table must exist before the adapter is built, because the adapter keeps this
        // reference; replacing selection later would leave the adapter on the old table.
        selection = new LookupTables();

        groupAdapter = new ContactExpandableAdapter(selection, setting);

        taskRunner = JobHandler.getInstance();
        // The first load of the groups runs without a progress dialog.
        runAction(0, false);
    }

    /**
     * Queues an action code, showing the progress dialog first when asked; complete hides it.
     */
    public final void runAction(int action, boolean useProgressDialog)
    {
        if (useProgressDialog)
        {
            showProgress(true,
                    getString(R.string.dialog_msg_progressing));
        }
        taskRunner.execute(this, Integer.valueOf(action));
    }

    @Override
    public final Object process(Object param)
    {
        Object obj = null;
        // Codes outside 0 to 3 do nothing, and only code 0 returns a result.
        switch (((Integer) param).intValue())
        {
        case 0: // reload
            obj = groupLoader.loadAccounts();
            break;

        case 1: // delete
            // Each selected key is a contact id and is deleted through its Contacts content URI;
            // then the cache and selection are cleared and a reload with a progress dialog is
            // queued.
            Set<Long> keys = selection.map.keySet();
            Iterator<Long> iter = keys.iterator();
            while (iter.hasNext())
            {
                Long key = iter.next();
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long
                        .toString(key));
                getContentResolver().delete(uri, null, null);
            }
            contactManager.clearMaps();
            selection.map.clear();
            runAction(0, true);
            break;

        case 2: // set ringtone
        {
            // Copies the selected records so the table can be cleared right after the ringtone is
            // applied.
            List<ContactRecord> list = new ArrayList<ContactRecord>(
                    selection.map.values());
            ContactActions.setRingtoneForContacts(ringtoneUri2, list,
                    MultiSelectionGroupActivity.this);
            selection.map.clear();
            break;
        }

        case 3: // send sms
        {
            Collection<ContactRecord> list = selection.map.values();
            ContactActions.sendSmsToContacts(list,
                    MultiSelectionGroupActivity.this);
            selection.map.clear();
            break;
        }
        default:
            break;
        }
        return obj;
    }

    @Override
    public final void complete(Object result, Object param)
    {
        switch (((Integer) param).intValue())
        {
        case 0:
        {
            groups = (StringPair[]) result;

            // A null or empty result shows a toast and skips setGroups, so any earlier group list
            // stays in the adapter.
            if (groups == null || groups.length == 0)
            {
                ViewInflater.showToast(this,
                        R.string.no_account_no_group);
                break;
            }
            groupAdapter.setGroups(groups);
            // The adapter and its child-click listener are attached once, on the first load that
            // returns groups.
            if (groupListView.getAdapter() == null)
            {
                groupListView.setAdapter(groupAdapter);
                groupListView.setOnChildClickListener(groupAdapter);
            }
            break;
        }

        case 1:
        {
            // Actions 1 to 3 redraw the list after process has emptied the shared selection.
            groupAdapter.notifyDataSetChanged();
            ViewInflater.showToast(this,
                    R.string.multiselection_delete_success);
            break;
        }

        case 2:
        {
            groupAdapter.notifyDataSetChanged();
            ViewInflater.showToast(this,
                    R.string.multiselection_setting_successs);
            break;
        }

        case 3:
        {
            groupAdapter.notifyDataSetChanged();
            break;
        }
        default:
            break;
        }

        // Runs for every code, closing any dialog that runAction opened.
        showProgress(false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // Matches the request code the ringtone picker is started with; a cancelled pick changes
        // nothing.
        case 1:
            if (Activity.RESULT_OK == resultCode)
            {
                // Get the new ringtone Uri
                ringtoneUri2 = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                runAction(2, true);
            }
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // With nothing selected, each button only shows a prompt toast.
        if (selection.map.size() == 0)
        {
            ViewInflater.showToast(this,
                    R.string.tab_input_select);
            return;
        }
        switch (v.getId())
        {
        case R.id.multiselection_sms_textview:
        {
            runAction(3, true);
            break;
        }

        case R.id.multiselection_setting_ring_textview:
        {
            final Intent ringSelection = new Intent(
                    RingtoneManager.ACTION_RINGTONE_PICKER);
            ringSelection.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_RINGTONE);
            ringSelection.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                    getString(R.string.set_group_ringtone));
            startActivityForResult(ringSelection,
                    1);
            break;
        }

        case R.id.multiselection_delete_textview:
        {
            // Deletion waits for confirmation: MultiSelectionGroupClickListener handles OK, and
            // Cancel does nothing.
            new AlertDialog.Builder(this).setTitle(
                    this.getString(R.string.tab_confirm_operate)).setPositiveButton(
                    this.getString(R.string.ok),
                    new MultiSelectionGroupClickListener(this)).setNegativeButton(
                    R.string.cancel, null).show();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:
            // The menu key opens the option dialog and is consumed here, because returning true
            // keeps it from the default handling.
            new OptionMenuDialog(this, new MultiSelectionGroupMenu(
                    this)).create().show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
