/*
 * Dialog button handler that ignores which button was pressed and always calls deleteSelectedCalls
 * on the multi-selection recent call activity.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

final class MultiSelectionRecentCallClickListener implements DialogInterface.OnClickListener {

    private MultiSelectionRecentCallActivity activity;

    MultiSelectionRecentCallClickListener(MultiSelectionRecentCallActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteSelectedCalls();
	}
}
