/*
 * Screen that lists call memos in an expandable list. loadMemos hands this activity to JobHandler
 * as a Job: process reads the call history with CallHistoryReader, and complete gives the list to
 * the adapter, attaching it on the first result. Buttons carry a DisplayItem as their tag. View
 * opens a picture, shows text in a dialog, or plays a voice memo. Delete removes one memo row,
 * clears the call's memo flag when that call has no memos left, and then reloads.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.calllog.CallHistoryReader;
import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;
import com.prisavik.android.app.quickcontact.data.holder.DisplayItem;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;

import java.io.File;
import java.util.ArrayList;

public class CalllogMenoActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, Job {

    private JobHandler loaderManager;
    private ImageView backButton;
    ExpandableListView groupList;
    private MemoExpandableAdapter adapter;

    private void loadMemos() {

        loaderManager.execute(this, null);
    }

    @Override
    public final Object process(Object value) {

        CallHistoryReader callHistoryReader = new CallHistoryReader(this);

        final ArrayList arrayList = callHistoryReader.readCallHistory();

        return arrayList;
    }

    @Override
    public final void complete(Object value, Object obj) {

        ArrayList arrayList = (ArrayList)value;
        // The groups are refreshed on every load, but the adapter is attached to the list only
        // once.
        adapter.setGroups(arrayList);
        if (groupList.getAdapter() == null) {
            groupList.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // The tag is read for every click, but it is used only in the view and delete branches.
        final DisplayItem dItem = (DisplayItem)v.getTag();
        switch (id) {

        case R.id.back : {
            ViewInflater.startActivity(EntryPointActivity.class, this);
            break;
        }

        case R.id.view_memo : {
            // 2: picture memo, 1: text memo, 3: voice memo
            if (dItem.getType() == 2) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // For picture memos, getMemo is a file path that is opened as an image URI.
                intent.setDataAndType(Uri.fromFile(new File(dItem.getMemo())),
                        "image/*");
                startActivity(intent);
                break;
            } else if (dItem.getType() == 1) {
                new AlertDialog.Builder(this).setMessage(dItem.getMemo())
                        .show();
                break;

            } else if (dItem.getType() == 3) {
                MediaPlayer mPlayer = null;
                try {

                    mPlayer = new MediaPlayer();
                    // The player is let go once the memo has played, or when it fails.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    // For voice memos, getMemo is the data source path; prepare runs
                    // synchronously, and any failure releases the player and shows a toast.
                    mPlayer.setDataSource(dItem.getMemo());
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    ViewInflater.showToast(this, R.string.operate_failed);
                }
            }
            break;
        }

        case R.id.delete_memo : {

            final long callId = dItem.getCallId();
            final int pos = dItem.getId();
            // Removes one memo, identified by getId, from the call data table.
            getContentResolver().delete(CallDataUris.CONTENT_URI,
                    CallDataUris.COLUMN_ID + "=" + pos, null);
            Cursor c = managedQuery(CallDataUris.CONTENT_URI, null,
                    CallDataUris.CALL_ID + "=" + callId, null, null);

            // When the call (getCallId) has no memos left, its call-log row has COLUMN_HAS_MENO
            // reset to 0, so the row no longer shows a memo.
            if (c.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put(CallLogColumns.COLUMN_HAS_MENO, 0);

                getContentResolver().update(CallLogColumns.CONTENT_URI,
                        values, CallLogColumns.COLUMN_ID + "=" + callId, null);
            }

            loadMemos();
            break;
        }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_memo_list);
        loaderManager = JobHandler.getInstance();
        groupList = (ExpandableListView) findViewById(R.id.list);
        // Removes the default expand/collapse arrow from the groups.
        groupList.setGroupIndicator(null);
        groupList.setOnItemLongClickListener(this);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        adapter = new MemoExpandableAdapter(this);
        loadMemos();
    }

    @Override
    protected void onDestroy() {

        // Releases the shared JobHandler before the activity is torn down.
        loaderManager.release();
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
        // Returning false leaves long clicks unconsumed, so default handling applies.
        return false;
    }

}
