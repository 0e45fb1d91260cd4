package com.prisavik.android.app.quickcontact.util;

import android.content.Context;

import com.prisavik.android.app.quickcontact.common.ResultListener;

/**
 * Passes the received value to ContactActions.sendSms; dataId is not used.
 */
final class CallLogDeleteCallback implements ResultListener {

	private Context context;

	CallLogDeleteCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(long dataId, String value) {
		ContactActions.sendSms(value, context);
	}

}
