/*
 * Callback contract taking two int states plus an action bar view and a container view.
 */
package com.prisavik.android.app.quickcontact.bridge;

import android.view.View;

public abstract interface ViewStateListener {
	public abstract void applyLayout(int actionState, int secondaryState, View actionBar,
			View container);
}
