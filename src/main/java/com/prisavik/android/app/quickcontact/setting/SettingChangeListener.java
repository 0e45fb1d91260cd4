package com.prisavik.android.app.quickcontact.setting;

/**
 * Used as a means to notify listeners of changes in setting values.
 *
 */
public interface SettingChangeListener {
	
	/**
	 * A setting has changed.
	 * @param id is the id of the changed setting.
	 * @param data the details of the event.
	 */
	void onSettingChanged(int id, Object data);
}
