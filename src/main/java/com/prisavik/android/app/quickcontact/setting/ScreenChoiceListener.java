/*
 * Applies a screen choice from a list dialog to a button. The new index is put in the button's tag
 * and GlobalSettingUi.validateScreenSelection judges the whole group. Only on success are the
 * label and the neighbouring image updated; otherwise the old tag is put back.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.movester.quickcontact.R;

//屏幕选项
final class ScreenChoiceListener implements DialogInterface.OnClickListener
{
	private GlobalSettingUi settingUi;//语言与声音外观设置界面类
	
	private View targetView;
	private String[] choices;
	
	ScreenChoiceListener(GlobalSettingUi settingUi, View targetView, String[] choices) {
		this.settingUi = settingUi;
		this.targetView = targetView;
		this.choices = choices;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Kept so the tag can be restored if validateScreenSelection rejects the new choice.
		Integer oldSelection = (Integer)targetView.getTag();
		
		// The image sits beside the button in the same parent, while validation gets the
		// grandparent, the group that holds all choices.
		View parent = (View)targetView.getParent();
		ImageView image = (ImageView)parent.findViewById(R.id.image);
		
		// The last choice means "none" and is stored as -1
		if (which == choices.length - 1) {
			targetView.setTag(Integer.valueOf(-1));
		} else {
			targetView.setTag(Integer.valueOf(which));
		}
		
		// Runs after the tag is set so that validation sees the new choice.
		boolean succ = GlobalSettingUi.validateScreenSelection(settingUi, (ViewGroup)targetView.getParent().getParent());
		if (succ) {
			Button button = (Button)targetView;
			button.setText(choices[which]);
			if (which == choices.length - 1) {
				// With 4 choices, which 3 stores -1, shows choices[3] and hides the image with
				// INVISIBLE, which keeps its space.
				image.setVisibility(View.INVISIBLE);
			} else {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.setting_global_screen_selector_default_unchecked);
			}
		} else {
			targetView.setTag(oldSelection);
		}
		// The dialog closes whether or not the choice was kept.
		dialog.dismiss();
	}
}
