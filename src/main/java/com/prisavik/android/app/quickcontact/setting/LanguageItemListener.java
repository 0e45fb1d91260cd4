/*
 * Handles a pick in the language dialog. The chosen index becomes the clicked view's Integer tag,
 * which LanguagePickerClick reads as the preselected item next time, and the view's text is set to
 * the matching name.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.movester.quickcontact.R;

//列表项单击事件侦听器
final class LanguageItemListener implements DialogInterface.OnClickListener
{
	private LanguagePickerClick pickerOwner;
	private View targetView;
	
	LanguageItemListener(LanguagePickerClick pickerOwner, View targetView) {
		this.pickerOwner = pickerOwner;
		this.targetView = targetView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		targetView.setTag(Integer.valueOf(which));
		// The target must be a TextView, a Button included, or this cast fails.
		TextView label = (TextView)targetView;
		Context context = targetView.getContext();
		String[] languages = context.getResources().getStringArray(R.array.langauge_names);
		// which indexes the same string array the dialog was built from, so it stays in range.
		label.setText(languages[which]);
		((Dialog)dialog).dismiss();
	}
}
