/*
 * Abstract base for one settings page. Subclasses give the title and layout ids, fill views in
 * bindView and report changes from readChanges, while the constructor's bundle is kept until
 * clearState drops it.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.os.Bundle;
import android.view.View;

public abstract class SettingItem {
	private Bundle savedState;

	public SettingItem(Bundle inState) {
		this.savedState = inState;
	}
	
	public abstract int getTitleId();
	
	public abstract void bindView(View container);
	
	public abstract int[] readChanges(View container, Bundle savedState);
	
	public abstract int getLayoutId();
	
	public void clearState() {
		savedState = null;
	}
}
