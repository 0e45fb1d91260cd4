/*
 * On a dialog click, prepares the group change on the held activity and then reloads that
 * activity; which button was pressed is not checked.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

/**
 * Implement DialogInterface.OnClickListener to prepare the group change and reload
 * 
 */
final class GroupManageConfirmListener implements DialogInterface.OnClickListener {

	private GroupManageActivity activity;

	GroupManageConfirmListener(GroupManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GroupManageActivity.prepareGroupChange(this.activity);
		this.activity.reload();
	}
}
