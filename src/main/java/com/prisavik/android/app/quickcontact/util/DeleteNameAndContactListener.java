/*
 * On a dialog button click, deletes every system call-log row whose cached name equals the stored
 * name, then the rows in the app's own CallLogColumns table with the same cached name. Which
 * button was pressed is not checked.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

import com.prisavik.android.app.quickcontact.common.CallLogColumns;

final class DeleteNameAndContactListener implements DialogInterface.OnClickListener {

	private Context context;
	private String name;

	DeleteNameAndContactListener(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// remove call log
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.CACHED_NAME + "=?", new String[] { name });
		// remove the matching entries from the app's own table
		context.getContentResolver().delete(CallLogColumns.CONTENT_URI,
				CallLogColumns.COLUMN_CACHED_NAME + "=?",
				new String[] { name });
	}
}
