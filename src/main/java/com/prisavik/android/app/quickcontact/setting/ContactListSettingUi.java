/*
 * Binds one profile's contact-list settings to the setting_contactlist layout and reads the user's
 * edits back. The constructor loads a ContactListSetting for the bundle's named profile. bindView
 * pushes those values into two checkboxes and three radio groups. readChanges compares each
 * control with the held values, updates the ones that differ, and saves to the bundle only if
 * something differed.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.os.Bundle;
import android.view.View;

import com.movester.quickcontact.R;

public class ContactListSettingUi extends SettingItem {
	private ContactListSetting settings;

	/**
	 * The bundle must carry a profile string; without it, construction fails with a
	 * RuntimeException before any setting is loaded.
	 */
	public ContactListSettingUi(Bundle bundle) {
		super(bundle);
		String profile = bundle.getString("profile");
		if (profile == null) {
			throw new RuntimeException("Error, must give a profile value");
		}
        this.settings = new ContactListSetting(profile);
        this.settings.loadFromBundle(bundle);
	}

	@Override
	public final int getTitleId() {
		return R.string.setting_title_contact_list;
	}

	@Override
	public final void bindView(View view) {
		// Each ids array is parallel to the values array that follows it: the button at index i
		// stands for value i. For example, the second keyboard button maps to 21 and the
		// view-detail action maps to 1.
		int[] keyboardIds = { R.id.radio_keyboard_setting_one_col_right,
				R.id.radio_keyboard_setting_one_col_right_transparent,
				R.id.radio_keyboard_setting_one_col_left,
				R.id.radio_keyboard_setting_one_col_left_transparent,
				R.id.radio_keyboard_setting_two_col_bottom, R.id.radio_keyboard_setting_no };

		int[] keyboardValues = { 2, 21, 3, 31, 4, 1 };
		int[] actionIds = { R.id.radio_action_call, R.id.radio_action_view_detail };

		int[] actionValues = { 2, 1 };
		int[] columnIds = { R.id.radio_column_auto, R.id.radio_column_1, R.id.radio_column_2 };

		int[] columnValues = { 0, 1, 2 };
		SettingViews.setCheckedState(view, R.id.check_show_extra, this.settings.displayExtra);
		SettingViews
				.setCheckedState(view, R.id.check_show_pic, this.settings.displayPicture);
		SettingViews.setRadioValue(view, R.id.radio_keyboard_setting, keyboardIds,
				keyboardValues, this.settings.keyboardStyle);
		SettingViews.setRadioValue(view, R.id.radio_default_action, actionIds, actionValues,
				this.settings.clickAction);
		SettingViews.setRadioValue(view, R.id.radio_column_mode, columnIds, columnValues,
				this.settings.columnMode);
	}

	@Override
	public final int[] readChanges(View view, Bundle bundle) {
		// These arrays repeat those in bindView and must stay identical to them, or a value
		// written on bind would read back as a different one.
		int[] keyboardIds = { R.id.radio_keyboard_setting_one_col_right,
				R.id.radio_keyboard_setting_one_col_right_transparent,
				R.id.radio_keyboard_setting_one_col_left,
				R.id.radio_keyboard_setting_one_col_left_transparent,
				R.id.radio_keyboard_setting_two_col_bottom, R.id.radio_keyboard_setting_no };

		int[] keyboardValues = { 2, 21, 3, 31, 4, 1 };
		int[] actionIds = { R.id.radio_action_call, R.id.radio_action_view_detail };

		int[] actionValues = { 2, 1 };
		int[] columnIds = { R.id.radio_column_auto, R.id.radio_column_1, R.id.radio_column_2 };

		int[] columnValues = { 0, 1, 2 };
		int[] result = null;
		boolean changed = false;
		boolean checked = SettingViews.isCheckedState(view, R.id.check_show_extra);
		// The held settings are updated as each difference is found. A second call on an unchanged
		// view therefore finds nothing and returns null.
		if (checked != this.settings.displayExtra) {
			this.settings.displayExtra = checked;
			changed = true;
		}
		checked = SettingViews.isCheckedState(view, R.id.check_show_pic);
		if (checked != this.settings.displayPicture) {
			this.settings.displayPicture = checked;
			changed = true;
		}
		int value = SettingViews.getRadioValue(view, R.id.radio_keyboard_setting,
				keyboardIds, keyboardValues);
		if (value != this.settings.keyboardStyle) {
			this.settings.keyboardStyle = value;
			changed = true;
		}
		value = SettingViews.getRadioValue(view, R.id.radio_default_action,
				actionIds, actionValues);
		if (value != this.settings.clickAction) {
			this.settings.clickAction = value;
			changed = true;
		}
		value = SettingViews.getRadioValue(view, R.id.radio_column_mode,
				columnIds, columnValues);
		if (value != this.settings.columnMode) {
			this.settings.columnMode = value;
			changed = true;
		}
		// Returns null when nothing changed. Otherwise the bundle is rewritten and the single code
		// 600 is returned.
		if (changed) {
			this.settings.saveToBundle(bundle);
			result = new int[] { 600 };
		}

		return result;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.setting_contactlist;
	}
}
