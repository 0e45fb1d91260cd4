package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;

final class DeleteCallLogListener implements DialogInterface.OnClickListener {

	private Context context;
	private String number;

	DeleteCallLogListener(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	/**
	 * Deletes every call log row whose cached name column equals the stored string; the button
	 * index is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int int1) {
		context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.CACHED_NAME + "=?", new String[] { this.number });
	}
}
