/*
 * Binds one profile's dialer settings to the setting_dialer layout and reads the user's edits
 * back. The constructor loads DialSettings for the bundle's profile. bindView fills four
 * checkboxes and four radio groups, and labels each time-format button with a sample timestamp
 * rendered in that format. readChanges compares every control with the held values, updates the
 * changed ones, and writes the bundle only when at least one differed.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RadioButton;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.util.ContactActions;

public class DialerSettingUi extends SettingItem {
	private DialSettings settings;

	/**
	 * A missing profile string in the bundle makes construction fail with a RuntimeException
	 * before any setting is loaded.
	 */
	public DialerSettingUi(Bundle bundle) {
		super(bundle);
		String profile = bundle.getString("profile");
		if (profile == null) {
			throw new RuntimeException("Error, must give a profile value");
		}
		this.settings = new DialSettings(profile);
		this.settings.loadFromBundle(bundle);
	}

	@Override
	public final int getTitleId() {
		return R.string.setting_title_dialer;
	}

	@Override
	public final void bindView(View view) {
		Context context = view.getContext();
		SettingViews.setCheckedState(view, R.id.check_haptic, this.settings.dialHapticEnabled);
		SettingViews.setCheckedState(view, R.id.check_sound, this.settings.dialToneEnabled);
		SettingViews.setCheckedState(view, R.id.check_auto_hide,
				this.settings.dialAutoHideKeyboard);
		SettingViews.setCheckedState(view, R.id.check_show_pic,
				this.settings.dialDisplayPicture);
		// Ids and values are parallel arrays; the three dialer buttons stand for 1, 2 and 3 in
		// order.
		int[] dialerIds = { R.id.radio_dialer_setting_alwasy_on,
				R.id.radio_dialer_setting_alwasy_off, R.id.radio_dialer_setting_previous };
		int[] dialerValues = { 1, 2, 3 };
		SettingViews.setRadioValue(view, R.id.radio_dialer_setting, dialerIds, dialerValues,
				this.settings.dialInitState);
		int[] displayIds = { R.id.radio_display_non_collapse, R.id.radio_display_collapse,
				R.id.radio_display_favorite, R.id.radio_display_frequent };
		// These values are not in button order: the favorite button stands for 4 and the frequent
		// button for 3, so a stored 3 checks the last button.
		int[] displayValues = { 1, 2, 4, 3 };
		SettingViews.setRadioValue(view, R.id.radio_initial_display, displayIds,
				displayValues, this.settings.dialInitDisplay);
		int[] actionIds = { R.id.radio_action_call, R.id.radio_action_view_detail };
		int[] actionValues = { 2, 1 };
		SettingViews.setRadioValue(view, R.id.radio_default_action, actionIds, actionValues,
				this.settings.dialDefaultClick);
		// Format values 1 to 5 are also the style argument passed to formatTimestamp below, so
		// each button's label shows the format that button selects.
		int[] formatIds = { R.id.format_1, R.id.format_2, R.id.format_3, R.id.format_4,
				R.id.format_5 };
		int[] formatValues = { 1, 2, 3, 4, 5 };
		SettingViews.setRadioValue(view, R.id.radio_time_format, formatIds, formatValues,
				this.settings.dialTimeFormat);
		// Sample time shown next to each format option: one hour ago.
		long sampleTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;

		// findViewById returns null if the layout lacks this id, so the layout must contain all
		// five format buttons.
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.format_1);
		radioButton.setText(ContactActions.formatTimestamp(sampleTime, 1, context));

		radioButton = (RadioButton) view.findViewById(R.id.format_2);
		radioButton.setText(ContactActions.formatTimestamp(sampleTime, 2, context));

		radioButton = (RadioButton) view.findViewById(R.id.format_3);
		radioButton.setText(ContactActions.formatTimestamp(sampleTime, 3, context));

		radioButton = (RadioButton) view.findViewById(R.id.format_4);
		radioButton.setText(ContactActions.formatTimestamp(sampleTime, 4, context));

		radioButton = (RadioButton) view.findViewById(R.id.format_5);
		radioButton.setText(ContactActions.formatTimestamp(sampleTime, 5, context));
	}

	@Override
	public final int[] readChanges(View view, Bundle bundle) {
		// Nothing is written to the bundle unless some control differs from the held settings; in
		// that case null is replaced by the single code 600.
		int[] result = null;
		boolean changed = false;
		// Controls are checked in a different order than bindView sets them. The order does not
		// matter, because each check only updates its own field and sets changed.
		boolean checked = SettingViews.isCheckedState(view, R.id.check_sound);

		if (checked != this.settings.dialToneEnabled) {
			this.settings.dialToneEnabled = checked;
			changed = true;
		}
		checked = SettingViews.isCheckedState(view, R.id.check_haptic);
		if (checked != this.settings.dialHapticEnabled) {
			this.settings.dialHapticEnabled = checked;
			changed = true;
		}
		checked = SettingViews.isCheckedState(view, R.id.check_auto_hide);
		if (checked != this.settings.dialAutoHideKeyboard) {
			this.settings.dialAutoHideKeyboard = checked;
			changed = true;
		}
		// These arrays must match those in bindView exactly, including the out-of-order display
		// values, or saved values would differ from the ones shown.
		int[] dialerIds = { R.id.radio_dialer_setting_alwasy_on,
				R.id.radio_dialer_setting_alwasy_off, R.id.radio_dialer_setting_previous };

		int[] dialerValues = { 1, 2, 3 };
		int value = SettingViews.getRadioValue(view, R.id.radio_dialer_setting,
				dialerIds, dialerValues);

		if (value != this.settings.dialInitState) {
			this.settings.dialInitState = value;
			changed = true;
		}
		checked = SettingViews.isCheckedState(view, R.id.check_show_pic);
		if (checked != this.settings.dialDisplayPicture) {
			this.settings.dialDisplayPicture = checked;
			changed = true;
		}
		int[] actionIds = { R.id.radio_action_call, R.id.radio_action_view_detail };

		int[] actionValues = { 2, 1 };
		value = SettingViews.getRadioValue(view, R.id.radio_default_action,
				actionIds, actionValues);
		if (value != this.settings.dialDefaultClick) {
			this.settings.dialDefaultClick = value;
			changed = true;
		}
		int[] displayIds = { R.id.radio_display_non_collapse, R.id.radio_display_collapse,
				R.id.radio_display_favorite, R.id.radio_display_frequent };

		// A checked frequent button reads back as 3 and a checked favorite button as 4, matching
		// bindView.
		int[] displayValues = { 1, 2, 4, 3 };
		value = SettingViews.getRadioValue(view, R.id.radio_initial_display,
				displayIds, displayValues);
		if (value != this.settings.dialInitDisplay) {
			this.settings.dialInitDisplay = value;
			changed = true;
		}
		int[] formatIds = { R.id.format_1, R.id.format_2, R.id.format_3, R.id.format_4,
				R.id.format_5 };

		int[] formatValues = { 1, 2, 3, 4, 5 };
		value = SettingViews.getRadioValue(view, R.id.radio_time_format, formatIds,
				formatValues);
		if (value != this.settings.dialTimeFormat) {
			this.settings.dialTimeFormat = value;
			changed = true;
		}
		// The held settings were updated field by field above, so a repeated call on the same
		// unchanged view returns null.
		if (changed) {
			this.settings.saveToBundle(bundle);
			result = new int[] { 600 };
		}

		return result;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.setting_dialer;
	}
}
