/*
 * Dialog button handler that adds an IP number. It reads the number typed into the edit field and
 * rejects an empty entry with a long toast. Otherwise it inserts the number as a new unselected
 * row through the content resolver and then asks the IP setting activity to reload.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.IpContract;

final class AddNumberClickListener implements DialogInterface.OnClickListener {

    private IPSettingActivity activity;
    private EditText input;

    AddNumberClickListener(final IPSettingActivity activity, final EditText editText) {
        this.activity = activity;
        input = editText;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String number = input.getText().toString().trim();
        // Trimming comes first, so input of only spaces also counts as empty, and nothing is
        // inserted then.
        if (number.equals("")) {
            Toast.makeText(activity, R.string.ip_call_input_number, Toast.LENGTH_LONG).show();
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IpContract.NUMBER, number);
            // New entries start with SELECTED set to 0, so adding a number never changes which
            // entry is chosen.
            contentValues.put(IpContract.SELECTED, Integer.valueOf(0));
            activity.getContentResolver().insert(IpContract.CONTENT_URI, contentValues);
            // Called only after the insert has returned, so a reload can see the new row.
            activity.reload();
        }
    }
}
