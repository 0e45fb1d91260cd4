package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.common.CallLogColumns;

/**
 * Removes every call-log entry whose number exactly equals the stored text, then rows from the
 * CallLogColumns table with that number.
 */
final class DeleteNumberAndContactListener implements DialogInterface.OnClickListener {
	private Context context;
	private String number;

	DeleteNumberAndContactListener(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				"number=?", new String[] { number });
		context.getContentResolver().delete(CallLogColumns.CONTENT_URI,
					CallLogColumns.COLUMN_NUMBER + "=?", new String[] { number });
	}
}
