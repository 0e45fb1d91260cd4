/*
 * Lists all contacts with check marks and runs the delete, set-ringtone and send-SMS actions on
 * the ticked ones. runAction hands an integer code, together with this Job, to the shared
 * JobHandler. process switches on that code to do the work, and complete switches on it again to
 * update the screen: 0 reloads the sectioned list, 1 deletes, 2 sets the ringtone and 3 sends SMS.
 * The selection table is keyed by contact id and holds ContactRecord values; row clicks fill it
 * and actions 1 to 3 empty it. The ringtone path goes through the picker activity and
 * onActivityResult before action 2 is queued.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.calllog.ContactListLoader;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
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
 * 联系人选择
 * 
 */

public class MultiSelectionContactActivity extends
        MultiSelectionSecondLevelActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Job
{

    private ListView contactListView;

    /**
     * Shared cache instance; its maps are cleared after contacts are deleted, before the list is
     * reloaded.
     */
    private CallCache contactManager;

    /**
     * Built from the profile settings and the shared cache; action 0 turns its getAllContacts
     * result into sections.
     */
    private ContactListLoader contactLoader;

    MultiSelectionAdapter contactAdapter;

    ContactSectionList contacts;

    /**
     * Themed check-mark images, read in onCreate, that onItemClick swaps onto a row's check_image
     * when the row is toggled.
     */
    Drawable uncheckedDrawable;

    Drawable checkedDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiselection_list);

        // 注册点击事件
        findViewById(R.id.multiselection_sms_textview)
                .setOnClickListener(this);
        findViewById(R.id.multiselection_setting_ring_textview)
                .setOnClickListener(this);
        findViewById(R.id.multiselection_delete_textview).setOnClickListener(
                this);

        contactManager = CallCache.getInstance();
        // setting is filled by the base onCreate from the intent's profile, so this line must come
        // after super.onCreate.
        contactLoader = new ContactListLoader(setting, this, contactManager);

        contactListView = (ListView) findViewById(R.id.list);
        contactListView.setOnItemClickListener(this);

        // Replaces the table the base class created; the row handler and every action below read
        // and clear this one.
        selection = new LookupTables();
        contactAdapter = new MultiSelectionAdapter(this);

        taskRunner = JobHandler.getInstance();
        // The first load of the contact list runs without a progress dialog.
        runAction(0, false);

        // Indices 29 and 30 into ResourceIds.attrs give the checked and unchecked images. They
        // depend on that array's order, and the TypedArray must be recycled after reading.
        TypedArray a = getTheme().obtainStyledAttributes(ResourceIds.attrs);
        checkedDrawable = a.getDrawable(29);
        uncheckedDrawable = a.getDrawable(30);
        a.recycle();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the callbacks detaches the drawables from the views that last showed them
        // before the references are dropped.
        checkedDrawable.setCallback(null);
        uncheckedDrawable.setCallback(null);
        checkedDrawable = null;
        uncheckedDrawable = null;
    }

    /**
     * Queues one action code from 0 to 3; with useProgressDialog a modal progress dialog is shown
     * first, and complete hides it again.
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
        // param is the boxed code from runAction; codes outside 0 to 3 do nothing and return null,
        // and only code 0 returns a result.
        switch (((Integer) param).intValue())
        {
        case 0: // reload
        {
            obj = ContactListLoader.buildSections(contactLoader.getAllContacts());
            break;
        }

        case 1: // delete
            // Each selected key is a contact id appended to the Contacts content URI, so id 42
            // becomes the path segment "42", and that contact is deleted.
            Set<Long> keys = selection.map.keySet();
            Iterator<Long> iter = keys.iterator();
            while (iter.hasNext())
            {
                Long key = iter.next();
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long
                        .toString(key));
                getContentResolver().delete(uri, null, null);
            }
            // After the deletes, the cache and selection are cleared and a reload with a progress
            // dialog is queued.
            contactManager.clearMaps();
            selection.map.clear();
            runAction(0, true);
            break;

        case 2: // set ringtone
        {
            // The selected records are copied into a list before the selection is cleared;
            // onActivityResult sets ringtoneUri just before it queues this action.
            List<ContactRecord> list = new ArrayList<ContactRecord>(
                    selection.map.values());
            ContactActions.setRingtoneForContacts(ringtoneUri, list,
                    MultiSelectionContactActivity.this);
            selection.map.clear();
            break;
        }

        case 3: // send sms
        {
            // This passes the map's live values view, so the selection is cleared only after
            // sendSmsToContacts returns.
            Collection<ContactRecord> list = selection.map.values();
            ContactActions.sendSmsToContacts(list,
                    MultiSelectionContactActivity.this);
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
            // The adapter is attached only on the first load; later reloads just hand it the new
            // section list.
            if (contactListView.getAdapter() == null)
            {
                contactListView.setAdapter(contactAdapter);
            }
            MultiSelectionAdapter.setContacts(contactAdapter,
                    (ContactSectionList) result);
            break;
        }

        case 1:
        {
            // Actions 1 to 3 only redraw the rows, after process has already emptied the
            // selection.
            contactAdapter.notifyDataSetChanged();
            ViewInflater.showToast(this,
                    R.string.multiselection_delete_success);
            break;
        }

        case 2:
        {
            contactAdapter.notifyDataSetChanged();
            ViewInflater.showToast(this,
                    R.string.multiselection_setting_successs);
            break;
        }

        case 3:
        {
            contactAdapter.notifyDataSetChanged();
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
        // Request code 1 is the one onClick uses to start the ringtone picker; a cancelled picker
        // changes nothing.
        case 1:
            if (Activity.RESULT_OK == resultCode)
            {
                // Get the new ringtone Uri
                ringtoneUri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                runAction(2, true);
            }
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // With nothing ticked, each button only shows a prompt toast.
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
            // Opens the system picker for phone ringtones; the choice comes back through
            // onActivityResult with request code 1.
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
            // Deletion waits for this confirm dialog: MultiSelectionContactClickListener handles
            // its OK button, and Cancel does nothing.
            new AlertDialog.Builder(this).setTitle(
                    this.getString(R.string.tab_confirm_operate)).setPositiveButton(
                    this.getString(R.string.ok),
                    new MultiSelectionContactClickListener(this)).setNegativeButton(
                    R.string.cancel, null).show();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Object tag = view.getTag();
        // Only rows tagged with a ContactRecord toggle; clicks on other rows are ignored.
        if (tag instanceof ContactRecord)
        {
            ContactRecord record = (ContactRecord) tag;
            // The check image is changed on the clicked view itself, with no adapter refresh;
            // clicking contact 7 twice adds key 7 and shows the checked image, then removes it and
            // shows the unchecked one.
            ImageView imageView = (ImageView) view.findViewById(R.id.check_image);
            long key = record.id;
            if (selection.map.containsKey(key))
            {
                selection.map.remove(key);
                imageView.setImageDrawable(uncheckedDrawable);
            }
            else
            {
                selection.map.put(key, record);
                imageView.setImageDrawable(checkedDrawable);
            }
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:
            // The menu key opens the custom option dialog, and the event still goes on to the
            // default key handling.
            new OptionMenuDialog(this,
                    new MultiSelectionContactMenu(this)).create().show();
            break;
        }

        return super.onKeyUp(keyCode, event);
    }

}
