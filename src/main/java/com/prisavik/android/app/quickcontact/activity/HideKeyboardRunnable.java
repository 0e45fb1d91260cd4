package com.prisavik.android.app.quickcontact.activity;

import android.widget.EditText;

import com.prisavik.android.app.common.ViewInflater;

/**
 * Runnable that hides the soft keyboard for the given text field
 * 
 */
final class HideKeyboardRunnable implements Runnable {

	private MyRecentCallActivity activity;
	private EditText text;

	HideKeyboardRunnable(MyRecentCallActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		// Hides the keyboard for the stored field using the application context, not the activity.
		ViewInflater.hideKeyboard(activity.getApplicationContext(), text);
	}
}
