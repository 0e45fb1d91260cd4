/*
 * Shows the eleven fast-dial keys, 1 to 9, star and pound, each with its stored number.
 * registerDataListener hands this activity to JobHandler as a Job: process reads the fast-dial
 * rows into a key-to-number map, and complete passes that map to FastDialAdapter. Tapping a row
 * saves its key in the list's tag and starts FastDialSetupDialog. A contact picked under request
 * 1199 is then stored for that key, and the map is read again.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.DialerEventListener;
import com.prisavik.android.app.quickcontact.common.FastDialStore;
import com.prisavik.android.app.quickcontact.common.FastDialSetupDialog;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.provider.GeneralDataContract;

import java.util.HashMap;

public class FastDialActivity extends SecondLevelActivity implements AdapterView.OnItemClickListener, DialerEventListener, Job
{
    private static int alphaOffset = 97;
    private ListView keypadList;
    private FastDialAdapter adapter;
    /**
     * Row positions index this array, so the row order must match it: position 9 is star and
     * position 10 is pound.
     */
    static final String[] dialKeys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#" };
    private JobHandler dataManager;


    private void registerDataListener()
    {

        if (dataManager == null)
            dataManager = JobHandler.getInstance();
        // Each call starts a new read of the stored numbers, and the result reaches complete.
        dataManager.execute(this, null);
    }


    @Override
    public final Object process(Object paramObject)
    {
        FastDialStore.getInstance();
        // Fast-dial rows carry the mimetype prisavik.fastdial.key, with data1 holding the key and
        // data2 the number.
        Cursor cursor = getContentResolver().query(GeneralDataContract.CONTENT_URI, new String[] { "data1", "data2" }, "mimetype=?", new String[] { "prisavik.fastdial.key" }, null);
        HashMap keyNumbers = new HashMap(cursor.getCount());
        while (cursor.moveToNext())
        {
            String number = cursor.getString(1);
            // Null or blank numbers are skipped, so those keys are left out of the map; when a key
            // appears twice, the row read last wins.
            if ((number != null) && (number.trim().length() != 0))
                keyNumbers.put(cursor.getString(0), number.trim());
        }
        cursor.close();
        return keyNumbers;
    }
    @Override
    public final void complete(Object paramObject1, Object paramObject2)
    {
        FastDialAdapter fastDialAdapter = this.adapter;
        HashMap hashMap = (HashMap)paramObject1;
        fastDialAdapter.setContacts(hashMap);
    }

    @Override
    public final void reloadData()
    {
        registerDataListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        default:
            return;
        case 1199:
                if (resultCode == RESULT_OK){
                    String number = data.getStringExtra("number");
                    if ((number == null) || (number.length() == 0))
                    {
                        ViewInflater.showMessage(this, R.string.selected_contacts_has_no_number);
                        return;
                    }
                    FastDialStore.getInstance();
                    String quickCallTag = this.keypadList.getTag().toString();
                    FastDialStore.storeValue(quickCallTag, number, this);
                    // Reads all numbers again so the list shows the new one.
                    registerDataListener();
                }
            return;
        }
    }


    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.fast_dial);
        this.keypadList = ((ListView)findViewById(R.id.list));
        this.keypadList.setOnItemClickListener(this);
        registerDataListener();
        this.adapter = new FastDialAdapter(this);
        this.keypadList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Saved so that onActivityResult knows which key the picked contact is for.
        this.keypadList.setTag(dialKeys[position]);
        new FastDialSetupDialog(dialKeys[position], this, this).start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.keypadList.getAdapter() != null)
            ((BaseAdapter)this.keypadList.getAdapter()).notifyDataSetChanged();
    }
}
