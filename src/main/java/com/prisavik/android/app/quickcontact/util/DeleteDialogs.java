package com.prisavik.android.app.quickcontact.util;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.CallLog;

import com.movester.quickcontact.R;

import java.util.List;

/**
 * Every dialog shows the same confirmation text, and only the positive button acts. Value is
 * passed unchanged to that button's listener.
 */
public final class DeleteDialogs {

    public static final void showDeleteCallFallbackDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallAndContactListener(context, value)).setNegativeButton(R.string.cancel, new NoOpClickListener());
        builder.create().show();
    }

    public static final void showDeleteCallNumberDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallLogListener(context, value)).setNegativeButton(R.string.cancel, new CancelDeleteCallLogListener());
        builder.create().show();
    }

    public static final void showDeleteIdAndContactDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallLogAndContactListener(context, value)).setNegativeButton(R.string.cancel, new CancelDeleteCallLogAndContactListener());
        builder.create().show();
    }

    /**
     * Here value is a call-log row id, not a phone number.
     */
    public static final void showDeleteByIdDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallByIdListener(context, value)).setNegativeButton(R.string.cancel, new CancelDeleteCallByIdListener());
        builder.create().show();
    }

    public static final void showDeleteNumberAndContactDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteNumberAndContactListener(context, value)).setNegativeButton(R.string.cancel, new CancelDeleteNumberAndContactListener());
        builder.create().show();
    }

    /**
     * Runs one delete per id, so an empty list deletes nothing. Every element must be a Long, or
     * the cast throws ClassCastException.
     */
    public static final void deleteCallLogIds(List ids, Context context) {
        int i = 0;
        while(i < ids.size()) {
            context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{((Long) ids.get(i)).toString()});
            ++i;
        }
    }

    /**
     * Value is compared with the number column as exact text.
     */
    public static final void showDeleteNumberDialog(String value, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_title_confirm_delete).setPositiveButton(R.string.ok, new DeleteCallByNumberListener(context, value)).setNegativeButton(R.string.cancel, new CancelDeleteCallByNumberListener());
        builder.create().show();
    }
}
