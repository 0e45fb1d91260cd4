/*
 * Ignores the click; the alert dialog closes itself when its button is pressed.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// this dialog should be dismissed.
	}
}
