/*
 * Handles a two-choice dialog for one blacklisted number. Choice 0 sets its show-call-log flag to
 * 1. Choice 1 sets the flag to 0 and also deletes that number's entries from the system call log
 * and from the app's own call log table. Either choice is recorded in the static
 * BlacklistsDetailActivity.selectedPosition; any other index changes nothing, and the dialog is
 * dismissed in every case.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;

final class BlacklistClickListener implements DialogInterface.OnClickListener {

    private BlacklistsDetailActivity activity;
    private String number;

    BlacklistClickListener(final BlacklistsDetailActivity activity, final String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ContentValues contentValues = new ContentValues();
        switch (which) {
            case 0:
                // The field is static, so the recorded choice is shared by every instance of the
                // activity and outlives this listener.
                BlacklistsDetailActivity.selectedPosition = 0;
                contentValues.put(BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO, Integer.valueOf(1));
                activity
                        .getContentResolver()
                        .update(BlacklistColumns.CONTENT_URI, contentValues,
                                BlacklistColumns.COLUMN_NUMBER + "=?", new String[] { number });
                break;
            case 1:
                BlacklistsDetailActivity.selectedPosition = 1;
                contentValues.put(BlacklistColumns.COLUMN_SHOW_CALLLOG_INFO, Integer.valueOf(0));
                activity
                        .getContentResolver()
                        .update(BlacklistColumns.CONTENT_URI, contentValues,
                                BlacklistColumns.COLUMN_NUMBER + "=?", new String[] { number });

                // The number is bound as a selection argument and matched by exact equality
                // against the stored value.
                activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?",
                        new String[] { number });
                activity.getContentResolver().delete(CallLogColumns.CONTENT_URI,
                        CallLogColumns.COLUMN_NUMBER + "=?", new String[] { number });
                break;
            default:
                break;
        }
        // Reached for every index, including unknown ones, so the dialog always closes after any
        // updates.
        dialog.dismiss();
    }

}
