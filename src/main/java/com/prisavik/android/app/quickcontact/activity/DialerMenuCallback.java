/*
 * Builds the dialer screen's option menu of six items and launches the screens behind three of
 * them. Each item's id is its title string resource, so the selection switch matches those
 * constants. Quick dial, IP call and call-log multi-delete each start an activity through
 * AppUtils, carrying the dialer's settings. The two settings items and the about item return false
 * as unhandled.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.util.AppUtils;

/**
 * 拨号界面的选项菜单回调。负责定制选项菜单项。
 */
public final class DialerMenuCallback extends ActivityHelper {
    private DialerActivity activity;

    public DialerMenuCallback(DialerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog menuDialog = getOptionMenu();
        menuDialog.addItem(R.string.quickcall, R.drawable.icon_fastdial, R.string.quickcall);
        menuDialog.addItem(R.string.ip_call, R.drawable.ip_setting, R.string.ip_call);
        menuDialog.addItem(R.string.multiselection_delete_calllogs, R.drawable.icon_trash,
                R.string.multiselection_delete_calllogs);
        menuDialog.addItem(R.string.dialog_setting_local, R.drawable.icon_setting_local,
                R.string.dialog_setting_local);
        menuDialog.addItem(R.string.setting_title_global, R.drawable.icon_setting,
                R.string.setting_title_global);
        menuDialog.addItem(R.string.dialog_about, R.drawable.icon_about, R.string.dialog_about);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId) {
        boolean handled = true;
        switch (featureId) {
            case R.string.multiselection_delete_calllogs:
                // Every handled case passes the dialer's settings along with the target class, so
                // the opened screen receives the same profile.
                AppUtils.startActivityWithProfile(activity,
                        MultiSelectionRecentCallActivity.class, activity.settings);
                break;
            case R.string.ip_call:
                AppUtils.startActivityWithProfile(activity, IPSettingActivity.class,
                        activity.settings);
                break;
            case R.string.quickcall:
                AppUtils.startActivityWithProfile(activity, FastDialActivity.class,
                        activity.settings);
                break;
            default:
                // The settings and about items reach this case. Returning false tells the caller
                // the id was not consumed here.
                handled = false;
        }
        return handled;
    }

}
