/*
 * Hosts one settings page whose content comes from a SettingItem class named by the intent's
 * templateClass extra. onCreate builds that item from the intent extras, inflates its layout into
 * the template's stub and binds it. OK collects the item's changes into a result bundle that
 * carries a changes array. Cancel returns RESULT_CANCELED. onDestroy clears the item's state.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.setting.SettingItem;

public class SettingActivity extends SecondLevelActivity implements
		View.OnClickListener {
	private SettingItem settingItem;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.button_ok) {
			Bundle bundle = new Bundle();
			// readChanges fills the bundle with the changed values and returns the list of
			// changes, which is stored under "changes" in the same bundle.
			int[] changes = settingItem.readChanges(findViewById(R.id.setting_root),
					bundle);
			bundle.putIntArray("changes", changes);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String settingTemplate = intent == null ? null : intent
				.getStringExtra("templateClass");
		if (settingTemplate == null) {
			throw new RuntimeException("No setting template class specified");
		}
		try {
			// The named class needs a public constructor taking a Bundle. Any reflection failure
			// is rethrown as a RuntimeException, so a bad template name stops the activity during
			// creation.
			settingItem = (SettingItem) Class.forName(settingTemplate)
					.getConstructor(Bundle.class).newInstance(
							intent.getExtras());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setContentView(R.layout.setting_template);
		ViewStub stub = (ViewStub) findViewById(R.id.stub_import);
		// The stub's layout must be set before it is made visible, because making it visible
		// inflates it. bindView runs after that so the item's views exist.
		stub.setLayoutResource(settingItem.getLayoutId());
		stub.setVisibility(View.VISIBLE);
		settingItem.bindView(findViewById(R.id.setting_root));
		((TextView) findViewById(R.id.setting_title))
				.setText(settingItem.getTitleId());
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a settingItem that was never created.
		if (settingItem != null) {
			settingItem.clearState();
		}
	}
}
