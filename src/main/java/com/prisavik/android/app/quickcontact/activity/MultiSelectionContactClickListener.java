/*
 * Dialog button handler that ignores which button was pressed and calls runAction(1, true) on its
 * multi-selection contact activity.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

final class MultiSelectionContactClickListener implements DialogInterface.OnClickListener {

    private MultiSelectionContactActivity activity;

	MultiSelectionContactClickListener(MultiSelectionContactActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.runAction(1,true);
	}

}
