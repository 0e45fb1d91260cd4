/*
 * Shows or hides one button to follow a compound button's checked state.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

// 改变的事件侦听器
final class CheckVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
	private GlobalSettingUi settingUi;//语言与声音外观设置界面类
	private Button toggledButton;

	CheckVisibilityListener(GlobalSettingUi settingUi, Button button) {
		this.settingUi = settingUi;
		this.toggledButton = button;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean state) {
		// Unchecked uses GONE rather than INVISIBLE, so the hidden button also gives up its layout
		// space.
		if (state) {
			toggledButton.setVisibility(View.VISIBLE);
		} else {
			toggledButton.setVisibility(View.GONE);
		}
	}
}
