/*
 * Shows the app's own call log table as a list filtered by four tabs, and offers actions for each
 * call through a long-press context menu. Each load goes through showProgressAndLoad, which hands
 * a filter code to the shared JobHandler; it calls process to query the table and complete to put
 * the resulting cursor into the list adapter. A long press stores the row position as the list's
 * tag and builds the menu, and onItemClick, the memo dialogs, onActivityResult and saveMemo later
 * read the row back from that tag, so they depend on a long press having come first. On the first
 * run a preference flag sends the first load through an import of the platform call log, and the
 * content observers are registered only after it.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.BlacklistManager;
import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;
import com.prisavik.android.app.quickcontact.common.CallLogDatabase;
import com.prisavik.android.app.quickcontact.common.CallLogProjection;
import com.prisavik.android.app.quickcontact.common.ContextMenuBuilder;
import com.prisavik.android.app.quickcontact.common.IpContract;
import com.prisavik.android.app.quickcontact.common.IpPrefixProjection;
import com.prisavik.android.app.quickcontact.common.PhoneLookupProjection;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.util.DeleteDialogs;
import com.prisavik.android.app.quickcontact.calllog.CallLogAdapter;
import com.prisavik.android.app.quickcontact.calllog.ContactObserver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyRecentCallActivity extends AbstractEmbededActivity implements com.prisavik.android.app.quickcontact.common.ContextMenuCallback, com.prisavik.android.app.quickcontact.job.Job, AdapterView.OnItemLongClickListener, View.OnClickListener, DialogInterface.OnClickListener{
/**
 * Rows are cursor rows of the app's call log table: column 0 is read as the call id, 1 as the
 * number and 5 as the name shown for a known contact.
 */
private ListView callList;
/**
 * Created by the first complete call and reused afterwards; later loads only swap its cursor.
 */
private CallLogAdapter callAdapter;
/**
 * Shared instance from JobHandler.getInstance; it runs process with the filter code and passes the
 * result to complete, and it is released in onDestroy.
 */
private JobHandler callManager;
/**
 * Holds the dialog of the most recent load; dismissProgress closes whichever dialog this refers to
 * at that moment.
 */
private Dialog progressDialog;
private Handler observerHandler;
private TextView allTab;
private TextView incomingTab;
private TextView outgoingTab;
private TextView missedTab;
/**
 * Stays null until registerObservers runs, which onDestroy checks before unregistering.
 */
private ContactObserver callLogObserver;
private ContactObserver tableObserver;
/**
 * Receives call state changes from onCreate until onDestroy switches it to LISTEN_NONE.
 */
private com.phone.call.listener.CallStateListener phoneListener;

/**
 * Opens an indeterminate progress dialog and then queues the job; the code becomes the param that
 * process and complete receive, e.g. 2 for the missed tab.
 */
final void showProgressAndLoad(int job){
    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setTitle(getString(R.string.dialog_msg_progressing));
    dialog.setIndeterminate(true);
    this.progressDialog = dialog;
    this.progressDialog.show();
    this.callManager.execute(this, Integer.valueOf(job));
}

/**
 * Both the platform call log and the app's own call log table are observed, each with its own
 * observer sharing one handler; onDestroy unregisters both.
 */
private void registerObservers(){
    this.observerHandler = new CallLogHandler(this);
    this.callLogObserver = new ContactObserver(this.observerHandler);
    this.tableObserver = new ContactObserver(this.observerHandler);
    // Passing true also delivers changes for URIs below the given one.
    getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, this.callLogObserver);
    getContentResolver().registerContentObserver(CallLogColumns.CONTENT_URI, true, this.tableObserver);
}

private void dismissProgress(){
    if(this.progressDialog != null)
        this.progressDialog.dismiss();
}

@Override
protected final SettingsBase createSettings(String packageName){
    return new SettingsBase(packageName);
}

// Filter types: 0 incoming, 1 outgoing, 2 missed, 3 all, 99 first-run import of the call log.
@Override
public final Object process(Object param){
    Integer integer = (Integer)param;
    int filterType = integer.intValue();
    Cursor cursor = null;
    // Every branch differs only in the selection, and rows come newest first by date; the stored
    // type is one more than the filter code, e.g. filter 2 selects rows whose type column equals
    // 3, while filter 3 has no selection and returns every row.
    if(filterType == 3)
        cursor = managedQuery(CallLogColumns.CONTENT_URI, CallLogProjection.COLUMNS, null, null, " date DESC");
    else if(filterType == 0)
        cursor = managedQuery(CallLogColumns.CONTENT_URI, CallLogProjection.COLUMNS, (new StringBuilder(String.valueOf(CallLogColumns.COLUMN_TYPE))).append("= ").append(1).toString(), null, " date DESC");
    else if(filterType == 1)
        cursor = managedQuery(CallLogColumns.CONTENT_URI, CallLogProjection.COLUMNS, (new StringBuilder(String.valueOf(CallLogColumns.COLUMN_TYPE))).append("= ").append(2).toString(), null, " date DESC");
    else if(filterType == 2)
        cursor = managedQuery(CallLogColumns.CONTENT_URI, CallLogProjection.COLUMNS, (new StringBuilder(String.valueOf(CallLogColumns.COLUMN_TYPE))).append("= ").append(3).toString(), null, " date DESC");
    else if(filterType == 99){
        // Observers are registered only after the import, so the import's own writes are not seen
        // by them.
        CallLogDatabase.importCallLog(this);
        registerObservers();
        // Stores false under the first-run key; onCreate reads it with a default of true, so later
        // starts skip the import.
        AppUtils.getAppPreferencesEditor(this).putBoolean("adv.call.hist.inited", false).commit();
        dismissProgress();
        // After the import, starts a second job for the full list. That job's cursor goes to
        // complete, while this call returns null and leaves that job's dialog showing.
        showProgressAndLoad(3);
        return cursor;
   }
   // Runs for every other filter code, including unknown ones, which return a null cursor.
   dismissProgress();
   return cursor;
}

/** Reloads the whole call list. */
final void refreshAdapter()
{
    showProgressAndLoad(3);
}

/**
 * Disables the tab of the active filter and enables the other three, so the current tab cannot be
 * pressed again; e.g. filter 1 disables only the outgoing tab.
 */
public final void updateTabs(int filterType)
{
    allTab.setEnabled(filterType != 3);
    incomingTab.setEnabled(filterType != 0);
    outgoingTab.setEnabled(filterType != 1);
    missedTab.setEnabled(filterType != 2);
}

/**
 * Setting changes are ignored by this screen.
 */
@Override
public final void onSettingChanged(int id, Object param)
{
}

@Override
public final void complete(Object result, Object param)
{
    // The result is null for the import job and for unknown filter codes.
    Cursor cursor = (Cursor)result;
    // Whichever result arrives first creates the adapter; on the first run that can be the import
    // job's null cursor, which the later full-list result replaces through changeCursor.
    if(callList.getAdapter() == null){
        callAdapter = new CallLogAdapter(this, cursor);
        callList.setAdapter(callAdapter);
    }else{
        callAdapter.changeCursor(cursor);
    }
    callAdapter.notifyDataSetChanged();
}

/**
 * Attaches a memo to the call in the long-pressed row: inserts a memo row keyed by that call's id
 * from column 0 with the given path and type, then sets the call's has-memo column to 1. The
 * callers here pass an image file path with type 2.
 */
public final void saveMemo(String path, int type){
    // Requeries first so the row read below reflects the current table data.
    callAdapter.getCursor().requery();
    long callLogId = ((Cursor)callAdapter.getItem(((Integer)callList.getTag()).intValue())).getLong(0);
    ContentValues values = new ContentValues();
    values.put(CallDataUris.CALL_ID, Long.valueOf(callLogId));
    values.put(CallDataUris.MEMO, path);
    values.put(CallDataUris.COLUMN_MEMO_TYPE, Integer.valueOf(type));
    getContentResolver().insert(CallDataUris.CONTENT_URI, values);
    values.clear();
    values.put(CallLogColumns.COLUMN_HAS_MENO, Integer.valueOf(1));
    // The selection matches the single call by its id column.
    getContentResolver().update(CallLogColumns.CONTENT_URI, values, CallLogColumns.COLUMN_ID + "=" + callLogId, null);
}

@Override
public final int[] getValues()
{
    return null;
}

@Override
protected final ActivityHelper getOptions(){
    // The options menu comes from CallLogMenu bound to this activity.
    return new CallLogMenu(this);
}

/**
 * Handles the entry chosen from the long-press menu, where id is the string resource id the entry
 * was added with. Returns true when the entry was acted on or only opened a dialog, and false for
 * unknown ids and for an IP call with no enabled prefix.
 */
@Override
public final boolean onItemClick(int id, Object param)
{
        boolean result = true;
        // The row is found from the position that onItemLongClick stored as the list tag.
        Cursor cursor = (Cursor)callList.getAdapter().getItem(((Integer)callList.getTag()).intValue());
        String number = cursor.getString(1);
        // When a contact matches the number, column 4 of the lookup row replaces the logged
        // number, so the later actions use the contact's stored form of it.
        Cursor lookupCursor = getContentResolver().query(Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), PhoneLookupProjection.PROJECTION, null, null, null);
        if(lookupCursor.moveToFirst())
            number = lookupCursor.getString(4);
        lookupCursor.close();
        // A value of -1 means no contact has this number; the calendar entry below checks for it.
        long l = ContactActions.getContactIdByNumber(this, number);
        switch(id)
        {
        default:
            result = false;
            break;

        case R.string.dialog_entry_call_number:
            ContactActions.callNumber(number, this);
            break;

        case R.string.dialog_entry_dial_number:
            ContactActions.dialNumber(number, this);
            break;

        case R.string.dialog_entry_view_detail:
            ContactActions.viewContact(l, this);
            break;

        case R.string.dialog_entry_sms:
            ContactActions.sendSms(number, this);
            break;

        case R.string.send_calling_card:
            // Shares the contact's card text, using the contact name in both the subject string
            // and the chooser title string.
            String name = ContactActions.getContactName(l, this);
            ContactActions.shareText(getString(R.string.contact_information_string, name), ContactActions.getContactCard(l, this), getString(R.string.share_contact_info, name), this);
            break;

        case R.string.dialog_entry_add_to_contacts:
            ContactActions.addOrEditContact(number, this);
            break;

        case R.string.dialog_entry_add_favorite:
            ContactActions.setStarred(true, l, this);
            break;

        case R.string.dialog_entry_remove_favorite:
            ContactActions.setStarred(false, l, this);
            break;

        case R.string.remove_from_blacklist:
            BlacklistManager.removeFromBlacklist(number, this);
            break;

        case R.string.add_to_blacklist:
            // Adds the number to the blacklist with its show-call-log flag set to 1.
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(BlacklistColumns.COLUMN_NUMBER, number);
            int i = 1;
            contentvalues.put(BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO, Integer.valueOf(i));
            getContentResolver().insert(BlacklistColumns.CONTENT_URI, contentvalues);
            break;

        case R.string.add_to_calender:
            // Without a contact the event is created from the number, otherwise from the contact's
            // name.
            if(l == -1L)
                ContactActions.createEvent(number, this);
            else
            {
                ContactActions.createEvent(ContactActions.getContactName(l, this), this);
            }
            break;

        case R.string.dialog_entry_delete_all_by_name:
            // Column 5 holds the name that the long-press menu uses as its title for contacts.
            DeleteDialogs.showDeleteNameAndContactDialog(cursor.getString(5), this);
            break;

        case R.string.dialog_entry_delete_all_by_number:
            DeleteDialogs.showDeleteNumberAndContactDialog(number, this);
            break;

        case R.string.dialog_entry_delete_call_log:
            // Deletes by the call's id from column 0, passed as a string.
            DeleteDialogs.showDeleteIdAndContactDialog(cursor.getString(0), this);
            break;

        case R.string.add_calllog_memo:
            // The order of these items fixes the indexes that onClick(DialogInterface, int)
            // switches on.
            String as[] = new String[3];
            as[0] = getResources().getString(R.string.text_memo);
            as[1] = getResources().getString(R.string.image_memo);
            as[2] = getResources().getString(R.string.sound_memo);
            (new android.app.AlertDialog.Builder(this)).setTitle(getResources().getString(R.string.add_calllog_memo)).setSingleChoiceItems(as, -1, this).setNegativeButton(getResources().getString(R.string.cancel), null).show();
            break;

        case R.string.call_with_ip_number:
        {
            // Selects the IP prefix rows whose selected flag is 1; column 1 of a row is read as
            // the prefix.
            Cursor cur = getContentResolver().query(IpContract.CONTENT_URI, IpPrefixProjection.PROJECTION, (new StringBuilder(String.valueOf(IpContract.SELECTED))).append("=1").toString(), null, null);
            // Only the first enabled prefix is used. The prefix goes in front only if the number
            // doesn't already start with it, e.g. prefix "12" and number "345" dial "12345". With
            // no enabled prefix nothing is dialed and false is returned.
            if(cur.moveToFirst())
            {
                String ip = cur.getString(1);
                if(!number.startsWith(ip))
                    number = (new StringBuilder(String.valueOf(ip))).append(number).toString();
                ContactActions.callNumber(number, this);
            } else
            {
                result = false;
            }
            cur.close();
        }
        }
        return result;
}

/**
 * Saves an image memo from a returned result; results other than RESULT_OK and other request codes
 * are ignored.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    // Request code 0 inserts a new external image entry titled with the current time in
    // year-month-day hour:minute:second form, reads back its _data file path and saves that path
    // as a type 2 memo.
    if(requestCode == 0 && resultCode == RESULT_OK){
        SimpleDateFormat format = null;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String filename = format.format(new Date());
        ContentValues values = new ContentValues();
        values.put("title", filename);
        Uri myuri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = managedQuery(myuri, new String[] {
                    "_data"
        }, null, null, null);
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
        String filePath = null;
        if(cursor.moveToFirst())
            filePath = cursor.getString(columnIndexOrThrow);
        saveMemo(filePath.toString(), 2);
   }else if(requestCode == 1 && resultCode == RESULT_OK){
        // Request code 1 queries the returned data URI with all columns and saves column 1 of its
        // first row as a type 2 memo.
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        cursor.moveToFirst();
        String imgPath = cursor.getString(1);
        saveMemo(imgPath.toString(), 2);
   }
}

@Override
public void onClick(DialogInterface dialoginterface, int i){
    // The choice dialog is dismissed first so that the next dialog takes its place.
    dialoginterface.dismiss();
    // i is the index picked in the memo-kind list built in onItemClick: 0 text, 1 image, 2 sound.
    switch(i){
	case 0:
            // A text memo uses an edit box inside a dialog whose OK button hands the box to
            // RecentCallDialogListener.
            EditText editText = new EditText(this);
            editText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            (new android.app.AlertDialog.Builder(this)).setView(editText).setTitle(getResources().getString(R.string.text_memo)).setPositiveButton(getResources().getString(R.string.ok), new RecentCallDialogListener(this, editText)).setNegativeButton(getResources().getString(R.string.cancel), null).show();
            // HideKeyboardRunnable runs on the edit box 150 ms later, after the dialog has been
            // shown.
            editText.postDelayed(new HideKeyboardRunnable(this, editText), 150L);
	break;

	case 1:
            // An image memo offers taking a photo or choosing a stored image, and
            // ImagePickClickListener handles the pick.
            String items[] = new String[2];
            items[0] = getResources().getString(R.string.memo_image_take_photo);
            items[1] = getResources().getString(R.string.memo_image_select_from_imagestorage);
            DialogInterface.OnClickListener onclicklistener = new ImagePickClickListener(this);
            (new android.app.AlertDialog.Builder(this)).setTitle(getResources().getString(R.string.memo_image)).setSingleChoiceItems(items, -1, onclicklistener).show();
	break;

	case 2:
            // A sound memo opens TestActivity1 with the long-pressed row's call id under the key
            // callId.
            Cursor cursor = (Cursor)callList.getAdapter().getItem(((Integer)callList.getTag()).intValue());
            Intent intent = new Intent(this, com.prisavik.android.app.quickcontact.activity.TestActivity1.class);
            Bundle bundle = new Bundle();
            bundle.putLong("callId", cursor.getLong(0));
            intent.putExtras(bundle);
            startActivity(intent);
	break;

	default:
	break;
	}
}

	@Override
	public void onClick(View view)
	{
		// Maps the tapped tab to its filter code (all 3, outgoing 1, incoming 0, missed 2), then
		// updates the tabs and starts a load; views with any other id keep -1 and do nothing.
		int i = -1;
		switch (view.getId()) {
		default:
			i = -1;
			break;

		case R.id.all:
			i = 3;
			break;

		case R.id.outting:
			i = 1;
			break;

		case R.id.incoming:
			i = 0;
			break;

		case R.id.missed:
			i = 2;
			break;

		}
		if (i != -1) {
			updateTabs(i);
			showProgressAndLoad(i);
		}
	}

@Override
public void onCreate(Bundle bundle)
{
    android.telephony.TelephonyManager manager = null;
    // Wires the list and tab views and starts listening for call state, then either runs the
    // first-run import or registers observers and loads the full list.
    super.onCreate(bundle);
    setContentView(R.layout.calls_list);
    callList = (ListView)findViewById(R.id.list);
    callList.setOnItemLongClickListener(this);
    callManager = JobHandler.getInstance();
    allTab = (TextView)findViewById(R.id.all);
    incomingTab = (TextView)findViewById(R.id.incoming);
    outgoingTab = (TextView)findViewById(R.id.outting);
    missedTab = (TextView)findViewById(R.id.missed);
    allTab.setOnClickListener(this);
    incomingTab.setOnClickListener(this);
    outgoingTab.setOnClickListener(this);
    missedTab.setOnClickListener(this);
    phoneListener = new com.phone.call.listener.CallStateListener(this);
    manager = (android.telephony.TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    // The key defaults to true, so a fresh install with no stored value takes the import path as
    // job 99, and process registers the observers itself.
    if(AppUtils.getAppPreferences(this).getBoolean("adv.call.hist.inited", true))
        showProgressAndLoad(99);
    else
    {
        registerObservers();
        showProgressAndLoad(3);
    }
}

@Override
protected void onDestroy()
{
    super.onDestroy();
    // The first run's import job registers the observers, so they may not be there yet.
    if(callLogObserver != null){
        getContentResolver().unregisterContentObserver(callLogObserver);
        getContentResolver().unregisterContentObserver(tableObserver);
    }
    ((android.telephony.TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    // Releases the shared job handler once the observers and the listener are gone.
    callManager.release();
}

	@Override
	public boolean onItemLongClick(AdapterView parentView, View clickView, int pos,
			long id) {
		
		// Builds the context menu for the row. The position is stored as the list tag because
		// onItemClick, saveMemo and the memo dialog handlers all read the row back from it.
		Context mContext = clickView.getContext();
		// The entries depend on whether the number belongs to a contact, whether any IP prefix is
		// enabled and whether the number is blacklisted; returning true consumes the long press.
		ContextMenuBuilder builder = new ContextMenuBuilder(mContext);
		builder.setListener(MyRecentCallActivity.this);

		Cursor cursor = (Cursor) callList.getAdapter().getItem(pos);
		Integer tag = Integer.valueOf(pos);
		callList.setTag(tag);
		String number = cursor.getString(1);
		long contactID = ContactActions.getContactIdByNumber(mContext, number);
		// The label of the call entry embeds the number.
		builder.addItem(mContext.getString(R.string.dialog_entry_call_number, number), R.string.dialog_entry_call_number, tag);
		
		Cursor ipCursor = getContentResolver().query(IpContract.CONTENT_URI, null, IpContract.SELECTED + "=1", null, null);
		// The IP call entry is added only when at least one prefix row has its selected flag set
		// to 1.
		if(ipCursor.getCount() > 0){
			builder.addResourceItem(R.string.call_with_ip_number, tag);
		}
		ipCursor.close();
		if(ContactActions.getContactIdByNumber(mContext, number) == -1L){
			
			// For a number with no contact (id -1) the menu offers adding it to contacts and
			// deleting by number, and the number itself is the title.
			builder.addResourceItem(R.string.dialog_entry_dial_number, tag).addResourceItem(R.string.dialog_entry_sms, tag).addResourceItem(R.string.dialog_entry_add_to_contacts, tag).addResourceItem(R.string.dialog_entry_delete_call_log, tag).addResourceItem(R.string.dialog_entry_delete_all_by_number, tag);
			builder.setTitle(number);
		}else{
			
			// For a known contact the menu offers the card, the detail view and deleting by name,
			// and the name from column 5 is the title.
			builder.addResourceItem(R.string.dialog_entry_dial_number, tag).addResourceItem(R.string.dialog_entry_sms, tag).addResourceItem(R.string.send_calling_card, tag).addResourceItem(R.string.dialog_entry_view_detail, tag).addResourceItem(R.string.dialog_entry_delete_call_log, tag).addResourceItem(R.string.dialog_entry_delete_all_by_name, tag);
			// Delete by number is added only when the contact has more than one phone number.
			if(ContactActions.getPhoneNumbers(contactID, mContext).length > 1){
				builder.addResourceItem(R.string.dialog_entry_delete_all_by_number, tag);
			}
			
			builder.setTitle(cursor.getString(5));
		}
		
		Cursor blacklistCursor = getContentResolver().query(BlacklistColumns.CONTENT_URI, null, BlacklistColumns.COLUMN_NUMBER + "=?", new String[] { number }, null);
		// The blacklist check is an exact match on the number, so the menu offers either add or
		// remove, never both.
		boolean blacklisted = blacklistCursor.getCount() > 0;
		blacklistCursor.close();
		if (blacklisted) {
			builder.addResourceItem(R.string.remove_from_blacklist, tag);
		} else {
			builder.addResourceItem(R.string.add_to_blacklist, tag);
		}
        // The memo and calendar entries follow for every row.
        builder.addResourceItem(R.string.add_calllog_memo, tag);
        builder.addResourceItem(R.string.add_to_calender, tag);
        builder.create().show();
		return true;
	}

@Override
protected void onResume() {
	super.onResume();
}
}
