/*
 * Builds confirmation dialogs for removing call-log data, plus one bulk delete that runs at once.
 * Each show method pairs an OK listener for one kind of target, a name, a call id or a number,
 * with a Cancel listener that does nothing. Rows are deleted only when OK is clicked, through the
 * context the dialog was built with.
 */
package com.prisavik.android.app.quickcontact.util;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.CallLog;

import com.movester.quickcontact.R;

import java.util.List;

/**
 * Every dialog shows the same confirmation text, and only the positive button acts. The name,
 * number or call id is passed unchanged to that button's listener.
 */
public final class DeleteDialogs {

    public static final void showDeleteNameAndContactDialog(String name, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteNameAndContactListener(context, name)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    public static final void showDeleteNameDialog(String name, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallByNameListener(context, name)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    /**
     * The OK listener removes the call-log row with this id and then the CallLogColumns row with
     * the same id.
     */
    public static final void showDeleteIdAndContactDialog(String callId, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteIdAndContactListener(context, callId)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    /**
     * Unlike showDeleteIdAndContactDialog, OK here removes only the call-log row.
     */
    public static final void showDeleteByIdDialog(String callId, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallByIdListener(context, callId)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    /**
     * OK removes call-log rows with this number and then CallLogColumns rows with the same number.
     */
    public static final void showDeleteNumberAndContactDialog(String number, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteNumberAndContactListener(context, number)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    /**
     * Runs without confirmation and issues one delete per id; each element must be a Long or the
     * cast throws, and an empty list deletes nothing.
     */
    public static final void deleteCallLogIds(List ids, Context context) {
        int i = 0;
        while(i < ids.size()) {
            // Ids are passed as text arguments, so id 42 is matched with "_id=?" and "42".
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{((Long) ids.get(i)).toString()});
            ++i;
        }
    }

    /**
     * The number is compared with the number column as exact text.
     */
    public static final void showDeleteNumberDialog(String number, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallByNumberListener(context, number)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }
}
