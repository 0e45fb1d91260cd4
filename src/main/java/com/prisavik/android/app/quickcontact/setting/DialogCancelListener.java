/*
 * Closes a dialog from one of its buttons by cancelling it, which also notifies any cancel
 * listener set on that dialog.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private GlobalSettingUi settingUi;
	
	DialogCancelListener(GlobalSettingUi settingUi) {
		this.settingUi = settingUi;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
