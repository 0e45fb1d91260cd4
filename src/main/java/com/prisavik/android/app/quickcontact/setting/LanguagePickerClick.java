/*
 * Opens a single-choice dialog of language names with the clicked view's current index checked.
 * Each pick goes to a LanguageItemListener bound to that same view.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.movester.quickcontact.R;

//事件侦听器，处理语言选择
final class LanguagePickerClick implements View.OnClickListener {
	private GlobalSettingUi settingUi;
	
	LanguagePickerClick(GlobalSettingUi settingUi) {
		this.settingUi = settingUi;
	}
	
	@Override
	public final void onClick(View view) {
		Context context = view.getContext();
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choose_langauge_title);
		
		final String[] languages = context.getResources().getStringArray(R.array.langauge_names);
		// The view's tag must already hold an Integer; a missing tag makes the unboxing throw a
		// NullPointerException.
		int selection = (Integer)view.getTag();
		builder.setSingleChoiceItems(languages, selection, new LanguageItemListener(this, view));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
