package com.prisavik.android.app.quickcontact.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public final class SettingViews {
	public static final int getCheckedValue(View containter, int componentId, 
			int checkdValue, int uncheckedValue) {
		CheckBox checkbox = (CheckBox)containter.findViewById(componentId);
		return checkbox.isChecked() ? checkdValue : uncheckedValue;
	}
	
	/**
	 * options and values are parallel arrays: the checked button id is looked up in options, and
	 * the value at the same index is returned.
	 */
	public static final int getRadioValue(View containter, int radioGroupId, 
			int[] options, int[] values) {
		// Returned when the checked id matches no option, including when nothing is checked.
		int result = Integer.MIN_VALUE;
		RadioGroup group = (RadioGroup)containter.findViewById(radioGroupId);
		int checked = group.getCheckedRadioButtonId();
		for (int i = 0; i < options.length; i++) {
			if (options[i] == checked) {
				result = values[i];
				break;
			}
		}
		return result;
	}
	
	public static final void setCheckedState(View containter, int checkBoxId, boolean checked) {
		CheckBox checkbox = (CheckBox)containter.findViewById(checkBoxId);
		checkbox.setChecked(checked);
	}
	
	public static final boolean isCheckedState(View containter, int checkBoxId) {
		CheckBox checkbox = (CheckBox)containter.findViewById(checkBoxId);
		return checkbox.isChecked();
	}
	
	/**
	 * A value not found in values throws instead of leaving the group as it was. When it returns,
	 * it always returns true.
	 */
	public static final boolean setRadioValue(View containter, int radioGroupId, 
			int[] options, int[] values, int currentVal) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == currentVal) {
				RadioGroup group = (RadioGroup)containter.findViewById(radioGroupId);
				group.check(options[i]);
				return true;
			}
		}
		throw new RuntimeException("Invalid raidio group settings");
	}
}
