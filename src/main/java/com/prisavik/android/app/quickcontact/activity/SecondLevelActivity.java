/*
 * Base class for second-level screens. On creation it reads the settings profile from the
 * launching intent and applies the window settings. As a result, subclasses have a filled settings
 * field once super.onCreate returns.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.os.Bundle;

import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppUtils;

/**
 * 第二层窗口应该继承这个类而不是{@link Activity}
 */
public class SecondLevelActivity extends Activity {
    protected SettingsBase settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppUtils.profileFromIntent(getIntent());
        AppUtils.applyWindowSettings(this, settings);
    }
}
