/*
 * Screen that lists blacklist entries. loadBlacklist hands this activity to JobHandler as a Job:
 * process queries the blacklist provider, and complete binds the resulting cursor, creating the
 * adapter on the first load and swapping cursors after that. Row buttons carry the adapter's
 * Cursor as their tag, which is used to find the number on the clicked row. Remove deletes that
 * number and reloads, edit offers a two-choice dialog, and back opens the entry point.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.BlacklistManager;
import com.prisavik.android.app.quickcontact.common.BlacklistProjection;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;

public class BlacklistsDetailActivity extends Activity implements View.OnClickListener,Job {
    
    private ListView listView;
    private JobHandler loaderManager;
    private ImageView backButton;
    private BlacklistsDetailAdapter adapter;
    private void loadBlacklist(){
        loaderManager.execute(this, null);
    }
    
    @Override
    public final Object process(Object value) {
        // The cursor returned here is passed as value to complete.
        final Cursor cursor = getContentResolver().query(BlacklistColumns.CONTENT_URI,
                BlacklistProjection.PROJECTION, null, null, null);
        
        return cursor;
    }
    
    @Override
    public final void complete(Object value,Object obj){
       final  Cursor cursor = (Cursor)value;
       // The first load creates the adapter; later loads go through changeCursor, which replaces
       // the previous cursor and closes it.
       if(listView.getAdapter() == null){
           adapter = new BlacklistsDetailAdapter(this,this,cursor);
           listView.setAdapter(adapter);
       }else{
           adapter.changeCursor(cursor);
       }
       
    }
    public static int selectedPosition = 0;

    @Override
    public void onClick(View v) {

        final int id = v.getId();
    // The back button carries no cursor tag, so number stays null for it. For row views, the
    // cursor is moved to the row's list position and column 1 is read as the number.
    final Cursor cursor = (Cursor)v.getTag();
    String number = null;
        if(cursor != null){
        cursor.moveToPosition(listView.getPositionForView(v));
        number = cursor.getString(1);
    }
     
        switch (id) {
        case R.id.remove_blacklist : {
            BlacklistManager.removeFromBlacklist(number, this);
            loadBlacklist();
            break;
        }
        case R.id.edit_blacklist : {
            // The dialog preselects the first option (index 0), and BlacklistClickListener handles
            // the chosen item for this number.
            new AlertDialog.Builder(this).setSingleChoiceItems(new String[] {
                    getResources().getString(R.string.show_calllog_info),
                    getResources().getString(R.string.show_no_calllog_info) }, 0,
                    new BlacklistClickListener(this, number)).show();
            break;
        }
        case R.id.back : {
            ViewInflater.startActivity(EntryPointActivity.class, this);
            break;
        }
    

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklists_list);
        loaderManager = JobHandler.getInstance();
        listView = (ListView)findViewById(R.id.list);
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        loadBlacklist();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases the shared JobHandler before closing the adapter's cursor.
        loaderManager.release();
        // Passing null closes the adapter's cursor; before the first load there is none.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

}
