package com.prisavik.android.app.quickcontact.util;

import android.content.DialogInterface;

/**
 * Negative button: the dialog closes by itself, so nothing is done here.
 */
final class CancelDeleteNumberAndContactListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// nothing to do here, just dismiss
	}

}
