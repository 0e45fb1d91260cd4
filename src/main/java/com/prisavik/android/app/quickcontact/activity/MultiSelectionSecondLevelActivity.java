/*
 * Base for the second-level multi-select screens. It reads the settings profile from the launch
 * intent, themes the window and sets up the selection table, the job handler and one progress
 * dialog for subclasses to use. Subclasses call super.onCreate first so that setting is ready, and
 * onDestroy releases the job handler and drops these references.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.quickcontact.common.LookupTables;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;

/**
 * 
 * 多选第二界面
 * 
 */
public class MultiSelectionSecondLevelActivity extends Activity
{

    protected JobHandler taskRunner;

    protected LookupTables selection;

    protected SettingsBase setting;

    private ProgressDialog progressDialog;

    protected Uri ringtoneUri;

    /**
     * Keeps at most one progress dialog: showing a new one dismisses the old, and hiding clears
     * the field so a second hide does nothing.
     */
    protected final void showProgress(boolean show, String msg)
    {
        if (show)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, msg, true, false);
        }
        else
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 设置主题
        setting = AppUtils.profileFromIntent(this.getIntent());
        // A parent Activity means the screen is embedded, for example as a tab; the theme is then
        // applied and the window background comes from ResourceIds.attrs index 0, the same in both
        // category branches. A screen without a parent applies the full window settings instead.
        if (this.getParent() != null)
        {
            if (AppCategory.isMainCategory(this))
            {
                // 主类目 Apply window theme
                AppUtils.applyTheme(setting.keyTheme, this);
                this.getWindow().setBackgroundDrawable(
                        AppUtils.resolveThemeDrawable(this,
                                ResourceIds.attrs, 0));
            }
            else
            {
                // 类目层次
                AppUtils.applyTheme(setting.keyTheme, this);
                this.getWindow().setBackgroundDrawable(
                        AppUtils.resolveThemeDrawable(this,
                                ResourceIds.attrs, 0));
            }
        }
        else
        {
            AppUtils.applyWindowSettings(this, setting);
        }

        // Subclasses may replace this table and this handler with their own in their onCreate.
        selection = new LookupTables();

        taskRunner = JobHandler.getInstance();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The handler is released after super.onDestroy, and both fields are left null afterwards.
        taskRunner.release();
        selection = null;
        taskRunner = null;
    }

}
