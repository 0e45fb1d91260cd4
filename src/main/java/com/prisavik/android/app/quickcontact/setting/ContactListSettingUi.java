package com.prisavik.android.app.quickcontact.setting;

import android.os.Bundle;
import android.view.View;

import com.movester.quickcontact.R;

/**
 * Contact list settings page. It loads a ContactListSetting for a named profile from the bundle
 * and writes it back only when the user changed something.
 */
public class ContactListSettingUi extends SettingItem {
	private ContactListSetting settings;

	/**
	 * The bundle must hold a "profile" string, or a RuntimeException is thrown.
	 */
	public ContactListSettingUi(Bundle bundle) {
		super(bundle);
		String str = bundle.getString("profile");
		if (str == null) {
			throw new RuntimeException("Error, must give a profile value");
		}
        this.settings = new ContactListSetting(str);
        this.settings.loadFromBundle(bundle);
	}

	@Override
	public final int getItemCount() {
		// Returns this page's title string resource.
		return R.string.setting_title_contact_list;
	}

	@Override
	public final void bindView(View view) {
		// Parallel arrays: the button at index i stands for the value at index i. For example, the
		// transparent right-column keyboard maps to 21.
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
	public final int[] loadIds(View view, Bundle bundle) {
		// These arrays must match bindView's, or a saved value would select a different button
		// when shown again.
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
		// Set by any single field change; all fields are still compared and copied.
		int changed = 0;
		boolean isCheckedState = SettingViews.isCheckedState(view, R.id.check_show_extra);
		if (isCheckedState != this.settings.displayExtra) {
			this.settings.displayExtra = isCheckedState;
			changed = 1;
		}
		isCheckedState = SettingViews.isCheckedState(view, R.id.check_show_pic);
		if (isCheckedState != this.settings.displayPicture) {
			this.settings.displayPicture = isCheckedState;
			changed = 1;
		}
		int getRadioValue = SettingViews.getRadioValue(view, R.id.radio_keyboard_setting,
				keyboardIds, keyboardValues);
		if (getRadioValue != this.settings.keyboardStyle) {
			this.settings.keyboardStyle = getRadioValue;
			changed = 1;
		}
		getRadioValue = SettingViews.getRadioValue(view, R.id.radio_default_action,
				actionIds, actionValues);
		if (getRadioValue != this.settings.clickAction) {
			this.settings.clickAction = getRadioValue;
			changed = 1;
		}
		getRadioValue = SettingViews.getRadioValue(view, R.id.radio_column_mode,
				columnIds, columnValues);
		if (getRadioValue != this.settings.columnMode) {
			this.settings.columnMode = getRadioValue;
			changed = 1;
		}
		// An unchanged page leaves the bundle untouched.
		if (changed != 0) {
			this.settings.saveToBundle(bundle);
			result = new int[] { 600 };
		}

		return result;
	}

	@Override
	public final int getResId() {
		return R.layout.setting_contactlist;
	}
}
