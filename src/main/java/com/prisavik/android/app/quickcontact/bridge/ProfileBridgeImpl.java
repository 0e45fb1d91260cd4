/*
 * Each bridge call is forwarded to the host object's Handler.Callback as a pooled Message carrying
 * its own code, synchronously, and the Message is recycled afterwards. getValues reads the host's
 * reply from the Message's obj field.
 */
package com.prisavik.android.app.quickcontact.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class ProfileBridgeImpl implements ProfileBridge {
	private Handler.Callback callback = null;

	/**
	 * The host must implement Handler.Callback, or this cast throws ClassCastException.
	 */
	public ProfileBridgeImpl(Object host) {
		this.callback = (Handler.Callback) host;
	}

	@Override
	public final void onSettingChanged(int value, Object extras) {
		Message message = Message.obtain();
		message.what = 2031;
		message.arg1 = value;
		// extras must be a Bundle or null; any other type throws ClassCastException here.
		message.setData((Bundle) extras);
		callback.handleMessage(message);
		message.recycle();
	}

	@Override
	public final void setFlag(boolean enabled) {
		Message message = Message.obtain();
		if (enabled) {
			message.what = 2001;
		} else {
			message.what = 2011;
		}
		callback.handleMessage(message);
		message.recycle();
	}

	@Override
	public final int[] getValues() {
		Message message = Message.obtain();

		message.what = 2021;
		callback.handleMessage(message);
		// Captured before recycle, which clears obj. The result is null when the host set no
		// reply.
		Object result = message.obj;
		message.recycle();

		if (result != null) {
			return (int[]) result;
		}
		return null;
	}

	@Override
	public final boolean handleMessage(Message message) {
		return this.callback.handleMessage(message);
	}
}
