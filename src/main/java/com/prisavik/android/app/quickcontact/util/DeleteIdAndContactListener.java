/*
 * Dialog button listener that removes a call by id from both the system call log and the
 * CallLogColumns table. The same id text is used for the _id column and for that table's id
 * column.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.common.CallLogColumns;

final class DeleteIdAndContactListener implements DialogInterface.OnClickListener {
	private Context context;
	private String callId;

	DeleteIdAndContactListener(Context context, String callId) {
		this.context = context;
		this.callId = callId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				"_id=?", new String[] { callId });
		context.getContentResolver().delete(CallLogColumns.CONTENT_URI,
				CallLogColumns.COLUMN_ID + "=?", new String[] { callId });
	}
}
