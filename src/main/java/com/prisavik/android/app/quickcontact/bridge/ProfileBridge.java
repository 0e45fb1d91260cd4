/*
 * Contract combining Handler.Callback and setting-change listening with a boolean flag setter and
 * an int array getter.
 */
package com.prisavik.android.app.quickcontact.bridge;

import android.os.Handler;

import com.prisavik.android.app.quickcontact.setting.SettingChangeListener;

public abstract interface ProfileBridge extends Handler.Callback, SettingChangeListener {
	public abstract void setFlag(boolean enabled);

	public abstract int[] getValues();
}
