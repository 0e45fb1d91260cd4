package com.prisavik.android.app.quickcontact.util;

import android.content.Context;

import com.prisavik.android.app.quickcontact.common.ResultListener;

/**
 * Passes the received value to ContactActions.callNumber; dataId is not used.
 */
final class ContactDeleteCallback implements ResultListener {

	private Context context;

	ContactDeleteCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(long dataId, String value) {
		ContactActions.callNumber(value, context);
	}

}
