/*
 * Dialog button listener that deletes the call-log row whose _id equals the id given at
 * construction; the dialog and the button pressed are ignored.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

final class DeleteCallByIdListener implements DialogInterface.OnClickListener {
	private Context context;
	private String callId;

	DeleteCallByIdListener(Context context, String callId) {
		this.context = context;
		this.callId = callId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				"_id=?", new String[] { callId });
	}
}
