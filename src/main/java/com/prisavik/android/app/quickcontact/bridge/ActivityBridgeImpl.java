/*
 * Each bridge call becomes a pooled Message that is handed synchronously to the host activity's
 * own Handler.Callback and then recycled. The host answers by filling fields on that same Message.
 */
package com.prisavik.android.app.quickcontact.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class ActivityBridgeImpl implements ActivityBridge {
	private Handler.Callback callback;

	/**
	 * The activity must implement Handler.Callback, or this cast throws ClassCastException.
	 */
	public ActivityBridgeImpl(Activity activity) {
		this.callback = (Handler.Callback) activity;
	}

	@Override
	public final Bundle fetchBundle() {
		Message message = Message.obtain();

		message.what = 1031;
		callback.handleMessage(message);

		// The Bundle is taken before recycle, which clears the Message's data. getData returns an
		// empty Bundle if the host set none.
		Bundle data = message.getData();
		message.recycle();
		return data;
	}

	@Override
	public final void sendClose() {
		Message message = Message.obtain();
		message.what = 1041;
		callback.handleMessage(message);
		message.recycle();
	}

	@Override
	public final boolean handleMessage(Message message) {
		return this.callback.handleMessage(message);
	}
}
