/*
 * Dialog button listener that deletes every call-log row whose number column exactly equals the
 * stored text; the dialog and the button pressed are ignored.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

final class DeleteCallByNumberListener implements DialogInterface.OnClickListener {
	private Context context;
	private String number;

	DeleteCallByNumberListener(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				"number=?", new String[] { number });
	}
}
