/*
 * Lists the phone's call log with check marks and deletes the ticked calls. runAction passes code
 * 0 (query the call log) or 1 (delete) to the JobHandler. process does the work, and complete
 * attaches or swaps the cursor or reports the deletion. The selection's reverseMap is keyed by
 * call id; row clicks toggle it, and the adapter is given the same table. This screen keeps its
 * own job handler, selection and progress dialog rather than inheriting them from
 * MultiSelectionSecondLevelActivity.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.calllog.RecentCallAdapter;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.util.DeleteDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 最近通话记录多选
 * 
 */
public class MultiSelectionRecentCallActivity extends SecondLevelActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, Job
{

    /**
     * Column order matters, because onItemClick reads the call id from index 0; the trailing
     * comments give each column's index.
     */
    private static final String[] PROJECTION = new String[] {
            CallLog.Calls._ID, // 0
            CallLog.Calls.NUMBER, // 1
            CallLog.Calls.DATE, // 2
            CallLog.Calls.DURATION, // 3
            CallLog.Calls.TYPE, // 4
            CallLog.Calls.CACHED_NAME, // 5
            CallLog.Calls.CACHED_NUMBER_TYPE, // 6
            CallLog.Calls.CACHED_NUMBER_LABEL, // 7
    };

    ListView listView;

    private TextView titleView;

    private RecentCallAdapter callLogAdapter;

    private JobHandler taskRunner;

    LookupTables selection;

    private ProgressDialog progressDialog;

    /**
     * Cursor from the latest query, the same one handed to the adapter in complete.
     */
    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiselection_recentcall);

        selection = new LookupTables();

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        titleView = (TextView) findViewById(R.id.multiselection_calllog_textview);
        titleView.setOnClickListener(this);

        taskRunner = JobHandler.getInstance();
        // The first call-log query runs without a progress dialog.
        runAction(0, false);
    }

    /** Deletes the ticked calls, as the screen's delete action does. */
    final void deleteSelectedCalls()
    {
        runAction(1, true);
    }

    private void runAction(int action, boolean useProgressDialog)
    {
        if (useProgressDialog)
        {
            showProgress(true,
                    getString(R.string.dialog_msg_progressing));
        }
        taskRunner.execute(this, Integer.valueOf(action));
    }

    /**
     * Keeps at most one dialog, since a new show first dismisses the old one. The dialog is
     * indeterminate and not cancelable, so it stays until complete hides it.
     */
    private void showProgress(boolean show, String msg)
    {
        if (show)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, msg, true, false);
        }
        else
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public final Object process(Object param)
    {
        Object obj = null;
        switch (((Integer) param).intValue())
        {
        case 0: // reload
            // The query sorts by the call log's default order; the cursor stays open because the
            // adapter takes it in complete.
            cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    PROJECTION, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            obj = cursor;
            break;

        case 1: // delete
            // The ticked call ids are copied into a list sized to the selection, so three ticked
            // calls give three ids, and DeleteDialogs receives that list.
            List<Long> callLogIds = new ArrayList<Long>(
                    selection.reverseMap.size());
            callLogIds.addAll(selection.reverseMap.keySet());
            DeleteDialogs.deleteCallLogIds(callLogIds, this);
            break;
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
            // The first load builds the adapter around the cursor and the shared selection; later
            // loads use changeCursor, which closes the previous cursor.
            if (callLogAdapter == null)
            {
                callLogAdapter = new RecentCallAdapter(this,
                        (Cursor) result,
                        selection, settings);
                listView.setAdapter(callLogAdapter);
            }
            else
            {
                callLogAdapter.changeCursor((Cursor) result);
            }

            break;

        case 1:
            ViewInflater.showToast(this,
                    R.string.multiselection_delete_success);
            break;
        default:
            break;
        }
        // Runs after either code, closing any dialog that runAction opened.
        showProgress(false, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        taskRunner.release();
        // Passing null closes the adapter's current cursor; before the first load there is none.
        if (callLogAdapter != null)
        {
            callLogAdapter.changeCursor(null);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicking the title with nothing ticked shows an alert instead of the delete
        // confirmation.
        if (selection.reverseMap.size() == 0)
        {
            new AlertDialog.Builder(this).setTitle(
                    this.getString(R.string.multiselection_input_calllogs)).setPositiveButton(
                    this.getString(R.string.ok), null).show();
            return;
        }

        // OK on this confirmation is handled by MultiSelectionRecentCallClickListener, and Cancel
        // does nothing.
        new AlertDialog.Builder(this).setMessage(
                R.string.dialog_title_confirm_delete).setPositiveButton(
                R.string.ok, new MultiSelectionRecentCallClickListener(this))
                .setNegativeButton(R.string.cancel, null).show();

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // Column 0 of PROJECTION is the call _ID and serves as the selection key. The stored value
        // is the list's cursor object. After each toggle the whole list is redrawn through the
        // adapter.
        long key = cursor.getLong(0);
        // A second click on the same call removes it again.
        if (selection.reverseMap.containsKey(key))
        {
            selection.reverseMap.remove(key);
        }
        else
        {
            selection.reverseMap.put(key, cursor);
        }

        ((CursorAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:
            // The menu key opens the option dialog, and the event still goes on to the default
            // handling.
            new OptionMenuDialog(this, new MultiSelectionRecentCallMenu(
                    this)).create().show();
            break;
        }

        return super.onKeyUp(keyCode, event);
    }
}
