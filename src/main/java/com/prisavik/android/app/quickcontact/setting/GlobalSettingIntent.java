package com.prisavik.android.app.quickcontact.setting;

import android.content.Intent;

public final class GlobalSettingIntent {
	private static Intent cachedIntent;

    /**
     * Gets the intent for the global settings.
     */
    public static final Intent getIntent() {
        // Built once and shared, so every caller gets the same Intent object and changes to it
        // affect later calls.
        if (cachedIntent == null) {
            cachedIntent = new Intent(
            		"prisavik.action.global.setting");
            cachedIntent.addCategory(
            		Intent.CATEGORY_DEFAULT);
            cachedIntent.putExtra("SettingTemplateClass",
            		"global");
        }
        return cachedIntent;
    }

}
