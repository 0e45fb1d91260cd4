/*
 * Resizes a preview text view live as a seek bar moves.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.widget.SeekBar;
import android.widget.TextView;

//控件的事件侦听器
final class TextSizeListener implements SeekBar.OnSeekBarChangeListener
{
	private GlobalSettingUi settingUi;//语言与声音外观设置界面类
	private TextView previewView;

	TextSizeListener(GlobalSettingUi settingUi, TextView previewView) {
		this.settingUi = settingUi;
		this.previewView = previewView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser)
	{
		// setTextSize(float) works in scaled pixels and the progress is offset by 12, so progress
		// 0 shows 12 sp and progress 10 shows 22 sp. The two touch callbacks need no work.
		previewView.setTextSize(progress + 12);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
