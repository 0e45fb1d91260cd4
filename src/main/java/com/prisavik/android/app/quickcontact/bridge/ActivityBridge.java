/*
 * Contract for fetching a Bundle from a host and sending it a close request.
 */
package com.prisavik.android.app.quickcontact.bridge;

import android.os.Bundle;
import android.os.Handler;

public abstract interface ActivityBridge extends Handler.Callback {
	public abstract Bundle fetchBundle();

	public abstract void sendClose();
}
