/*
 * Shows the stored numbers of the IpContract table and lets the user add, delete and select one of
 * them. reload hands this activity to the JobHandler. process seeds the table on the app's first
 * run and returns a cursor sorted by descending _id, and complete binds that cursor to the list
 * adapter. Every edit goes through the content resolver and is followed by reload, so the list is
 * queried again after each change.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.IpContract;
import com.prisavik.android.app.quickcontact.common.IpPrefixProjection;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;

public class IPSettingActivity extends SecondLevelActivity implements OnClickListener,
        OnItemClickListener, Job {

    /**
     * Updates the single row whose ID equals id, through the collection uri.
     */
    private void updateIp(int id, ContentValues values) {
        getContentResolver().update(IpContract.CONTENT_URI, values, IpContract.ID + "=" + id, null);
    }

    @Override
    public final Object process(final Object arg) {
        SharedPreferences prefs = AppUtils.getAppPreferences(this);
        // The preference defaults to true, so the first run wipes the table, inserts the four
        // fixed numbers unselected and stores false; later runs only query.
        if (prefs.getBoolean("adv.ip.hist.inited", true)) {
            getContentResolver().delete(IpContract.CONTENT_URI, null, null);
            String[] oldIps = {
                    "17951", "12593", "17909", "17911"
            };
            ContentResolver contentResolver = getContentResolver();
            ContentValues values = new ContentValues();
            for (int i = 0; i < oldIps.length; i++) {
                values.put(IpContract.NUMBER, oldIps[i]);
                values.put(IpContract.SELECTED, 0);
                contentResolver.insert(IpContract.CONTENT_URI, values);
                // Cleared after each insert so every row starts from empty values.
                values.clear();
            }
            AppUtils.getAppPreferencesEditor(this)
                    .putBoolean("adv.ip.hist.inited", false).commit();
        }
        // The returned cursor reaches complete as its result.
        return getContentResolver().query(IpContract.CONTENT_URI, IpPrefixProjection.PROJECTION,
                                          null, null, " _id DESC");
    }

    public final void reload() {
        // Fetched on the first reload; no other method sets it.
        if (contactLoader == null) {
            contactLoader = JobHandler.getInstance();
        }
        contactLoader.execute(this, null);
    }

    @Override
    public final void complete(Object result, Object arg) {
        Cursor cursor = (Cursor) result;
        // The first cursor creates the adapter and attaches it to the list; later results replace
        // the adapter's cursor instead.
        if (ipAdapter == null) {
            ipAdapter = new IpSettingAdapter(this, this, cursor);
            ipListView.setAdapter(ipAdapter);
        } else {
            ipAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_ip_number_textview:
                final EditText editText = new EditText(this);
                editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ip = editText.getText().toString();
                        if (ip != null) {
                            if (ip.length() > 0) {
                                ContentValues values = new ContentValues();
                                values.put(IpContract.NUMBER, ip);
                                getContentResolver().insert(IpContract.CONTENT_URI, values);
                                reload();
                            }
                        }
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    }
                };
                // The typed number is saved by AddNumberClickListener, which is given this
                // activity and the EditText; Cancel has no listener and just closes the dialog.
                AlertDialog.Builder dialogBuild = new AlertDialog.Builder(this)
                        .setView(editText)
                        .setTitle(getResources().getString(R.string.add_ip_number))
                        .setPositiveButton(getResources().getString(R.string.ok), new AddNumberClickListener(this, editText))
                        .setNegativeButton(getResources().getString(R.string.cancel), null);
                dialogBuild.show();
                // Waits 150 ms after show so the dialog's EditText is on screen before the soft
                // keyboard is forced open.
                editText.postDelayed(new Runnable() {

                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                }, 150);

                break;
            case R.id.delete:
                // The delete view's tag holds the row ID to remove; the list is reloaded
                // afterwards.
                Object position = v.getTag();
                getContentResolver().delete(IpContract.CONTENT_URI, IpContract.ID + "=" + position,
                    null);
                reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_setting);
        ipListView = (ListView) findViewById(R.id.list);
        addIpTextView = (TextView) findViewById(R.id.add_ip_number_textview);
        addIpTextView.setOnClickListener(this);
        ipListView.setOnItemClickListener(this);
        reload();
    }

    private JobHandler contactLoader;

    private ListView ipListView;

    private TextView addIpTextView;

    private IpSettingAdapter ipAdapter;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Row views carry the cursor as their tag, and column 0 of the projection is read as the
        // row ID. Taps toggle which row has SELECTED set to 1. With row 3 selected and row 5
        // tapped, 3 is set to 0 and 5 to 1; tapping 5 again sets it to 0 and leaves none selected.
        // Only the first selected row found is cleared.
        Cursor cursor = (Cursor) view.getTag();
        cursor.moveToPosition(position);
        int _id = cursor.getInt(0);
        ContentValues values = new ContentValues();
        Cursor curS = getContentResolver().query(IpContract.CONTENT_URI, IpPrefixProjection.PROJECTION,
                                                 IpContract.SELECTED + "=1", null, " _id DESC");
        if (curS.moveToFirst()) {
            int id_s = curS.getInt(0);
            if (_id == id_s) {
                values.put(IpContract.SELECTED, 0);
                updateIp(_id, values);
            } else {
                values.put(IpContract.SELECTED, 0);
                updateIp(id_s, values);
                values.clear();
                values.put(IpContract.SELECTED, 1);
                updateIp(_id, values);
            }
        } else {
            values.put(IpContract.SELECTED, 1);
            updateIp(_id, values);
        }
        // The lookup cursor is closed here; the list cursor is replaced through the reload.
        curS.close();
        reload();

    }

}
