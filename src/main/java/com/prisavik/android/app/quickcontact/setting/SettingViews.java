/*
 * Static helpers that read and set checkbox and radio-group state inside a container view, found
 * by component id.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

public final class SettingViews {
	public static final int getCheckedValue(View container, int componentId, 
			int checkedValue, int uncheckedValue) {
		CheckBox checkbox = (CheckBox)container.findViewById(componentId);
		return checkbox.isChecked() ? checkedValue : uncheckedValue;
	}
	
	/**
	 * options and values are parallel arrays. The checked button id is looked up in options and
	 * the value at the same index is returned; with no match, including no button checked, the
	 * result is Integer.MIN_VALUE.
	 */
	public static final int getRadioValue(View container, int radioGroupId, 
			int[] options, int[] values) {
		int result = Integer.MIN_VALUE;
		RadioGroup group = (RadioGroup)container.findViewById(radioGroupId);
		int checked = group.getCheckedRadioButtonId();
		for (int i = 0; i < options.length; i++) {
			if (options[i] == checked) {
				result = values[i];
				break;
			}
		}
		return result;
	}
	
	public static final void setCheckedState(View container, int checkBoxId, boolean checked) {
		CheckBox checkbox = (CheckBox)container.findViewById(checkBoxId);
		checkbox.setChecked(checked);
	}
	
	public static final boolean isCheckedState(View container, int checkBoxId) {
		CheckBox checkbox = (CheckBox)container.findViewById(checkBoxId);
		return checkbox.isChecked();
	}
	
	/**
	 * Inverse of getRadioValue: with options {r1, r2} and values {0, 1}, currentVal 1 checks r2
	 * and returns true. A value not in values throws instead of returning false.
	 */
	public static final boolean setRadioValue(View container, int radioGroupId, 
			int[] options, int[] values, int currentVal) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == currentVal) {
				RadioGroup group = (RadioGroup)container.findViewById(radioGroupId);
				group.check(options[i]);
				return true;
			}
		}
		throw new RuntimeException("Invalid raidio group settings");
	}
}
