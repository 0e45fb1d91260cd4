package com.prisavik.android.app.quickcontact.util;

import android.content.Context;

import com.prisavik.android.app.quickcontact.common.ResultListener;

/**
 * Passes the received number to ContactActions.sendSms; contactId is not used.
 */
final class SendSmsListener implements ResultListener {

	private Context context;

	SendSmsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onResult(long contactId, String number) {
		ContactActions.sendSms(number, context);
	}

}
