package com.prisavik.android.app.quickcontact.setting;

import android.os.Bundle;
import android.view.View;

public abstract class SettingItem {
	private Bundle savedState;

	public SettingItem(Bundle inState) {
		this.savedState = inState;
	}
	
	public abstract int getItemCount();
	
	public abstract void bindView(View containter);
	
	public abstract int[] loadIds(View containter, Bundle savedState);
	
	public abstract int getResId();
	
	/**
	 * Drops the Bundle passed at construction, so the item no longer holds that state.
	 */
	public void clearState() {
		savedState = null;
	}
}
