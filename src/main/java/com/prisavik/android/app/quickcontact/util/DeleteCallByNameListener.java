/*
 * On a dialog click, deletes every call log entry whose cached name equals the held name; which
 * button was pressed is ignored.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

final class DeleteCallByNameListener implements DialogInterface.OnClickListener {

	private Context context;
	private String name;

	DeleteCallByNameListener(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The name is bound as a selection argument, so it is matched exactly and not parsed as
		// SQL.
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.CACHED_NAME + "=?", new String[] { this.name });
	}
}
