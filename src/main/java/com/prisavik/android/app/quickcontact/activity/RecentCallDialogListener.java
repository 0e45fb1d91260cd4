/*
 * On a dialog click, saves the field's text through the activity, trimmed of leading and trailing
 * whitespace, passing the fixed second argument 1.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Implement DialogInterface.OnClickListener for recent call dialog
 * 
 */
final class RecentCallDialogListener implements DialogInterface.OnClickListener {

	private MyRecentCallActivity activity;
	private EditText text;

	RecentCallDialogListener(MyRecentCallActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.saveMemo(this.text.getText().toString().trim(), 1);
	}
}
