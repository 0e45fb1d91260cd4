package com.prisavik.android.app.quickcontact.setting;

import android.content.Intent;

public final class GlobalSettingIntent {
	private static Intent cachedIntent;

    /**
     * Gets the intent for the global settings.
     */
    public static final Intent getIntent() {
        // Built once; each caller gets a copy of its own, so its changes don't reach later calls.
        if (cachedIntent == null) {
            cachedIntent = new Intent(
            		"prisavik.action.global.setting");
            cachedIntent.addCategory(
            		Intent.CATEGORY_DEFAULT);
            cachedIntent.putExtra("SettingTemplateClass",
            		"global");
        }
        return new Intent(cachedIntent);
    }

}
