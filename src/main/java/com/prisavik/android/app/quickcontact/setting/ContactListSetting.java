/*
 * Holds the contact-list display options (keyboard style, click action, picture and extra-line
 * flags, column mode). It copies them to and from SharedPreferences or a Bundle after the
 * SettingsBase fields, under keys made from the instance prefix. Both loaders use the same
 * defaults, so a missing key reads the same from either store.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

//联系人列表
public final class ContactListSetting extends SettingsBase {
	public int keyboardStyle;
	//设置联系人派遣
	public int clickAction;
	//显示图片
	public boolean displayPicture;
	public boolean displayExtra;
	//显示欄
	public int columnMode;
	
	public ContactListSetting(String prefix) {
		super(prefix);
	}

	@Override
	public final void saveToEditor(SharedPreferences.Editor editor) {
		super.saveToEditor(editor);
		// Key strings must match between save and load; renaming one makes previously stored
		// values read back as defaults.
		editor.putInt(prefix + "clist.keyboard.style", keyboardStyle);
		editor.putInt(prefix + "clist.click.action", clickAction);
		editor.putBoolean(prefix + "clist.displ.picture", displayPicture);
		editor.putBoolean(prefix + "clist.display.extra", displayExtra);
		editor.putInt(prefix + "clist.column.mode", columnMode);
	}
	
	@Override
	public final void loadFromPreferences(SharedPreferences sp) {
		super.loadFromPreferences(sp);
		// Defaults when absent: keyboard style 4, click action 1, picture and extra both shown,
		// column mode 0.
		keyboardStyle = sp.getInt(prefix + "clist.keyboard.style", 4);
		clickAction = sp.getInt(prefix + "clist.click.action", 1);
		displayPicture = sp.getBoolean(prefix + "clist.displ.picture", true);
		displayExtra = sp.getBoolean(prefix + "clist.display.extra", true);
		columnMode = sp.getInt(prefix + "clist.column.mode", 0);
	}
	
	@Override
	public final void saveToBundle(Bundle icicle) {
		super.saveToBundle(icicle);
		icicle.putInt(prefix + "clist.keyboard.style", keyboardStyle);
		icicle.putInt(prefix + "clist.click.action", clickAction);
		icicle.putBoolean(prefix + "clist.displ.picture", displayPicture);
		icicle.putBoolean(prefix + "clist.display.extra", displayExtra);
		icicle.putInt(prefix + "clist.column.mode", columnMode);
	}
	
	@Override
	public final void loadFromBundle(Bundle icicle) {
		super.loadFromBundle(icicle);
		keyboardStyle = icicle.getInt(prefix + "clist.keyboard.style", 4);
		clickAction = icicle.getInt(prefix + "clist.click.action", 1);
		displayPicture = icicle.getBoolean(prefix + "clist.displ.picture", true);
		displayExtra = icicle.getBoolean(prefix + "clist.display.extra", true);
		columnMode = icicle.getInt(prefix + "clist.column.mode", 0);
	}
}
