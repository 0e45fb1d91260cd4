package com.prisavik.android.app.quickcontact.util;

import android.content.Context;

import com.prisavik.android.app.quickcontact.common.ResultListener;

/**
 * Passes the received number to ContactActions.callNumber; contactId is not used.
 */
final class CallNumberListener implements ResultListener {

	private Context context;

	CallNumberListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(long contactId, String number) {
		ContactActions.callNumber(number, context);
	}

}
