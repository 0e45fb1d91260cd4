/*
 * A dialog button listener that does nothing, for buttons that need no action.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	NoOpClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
