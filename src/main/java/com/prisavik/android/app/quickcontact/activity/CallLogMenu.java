/*
 * Options menu for the recent call screen. initMenu adds five entries, each using its string id in
 * both the first and last argument. onMenuItemSelected switches on that same id to open the
 * blacklist detail, IP setting, multi-selection delete, global settings or memo screen. It returns
 * true for those five and false for any other id.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.setting.GlobalSettingIntent;

public final class CallLogMenu extends ActivityHelper {
    private MyRecentCallActivity activity;

    public CallLogMenu(MyRecentCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog optionMenuDialog = getOptionMenu();
        // The string id appears as both first and last argument, and the switch below matches on
        // it, so each new entry needs its own case there.
        optionMenuDialog.addItem(R.string.call_blacklist_detail, R.drawable.icon_fastdial,
                R.string.call_blacklist_detail);
        optionMenuDialog.addItem(R.string.ip_call, R.drawable.ip_setting, R.string.ip_call);
        optionMenuDialog.addItem(R.string.multiselection_delete_calllogs,
                R.drawable.icon_trash, R.string.multiselection_delete_calllogs);
        optionMenuDialog.addItem(R.string.setting_title_global, R.drawable.icon_setting,
                R.string.setting_title_global);
        optionMenuDialog.addItem(R.string.calllog_memo, R.drawable.icon_about, R.string.calllog_memo);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId) {
        boolean result;
        // Starts as handled; only the default branch clears it.
        result = true;
        switch (featureId) {
            case R.string.calllog_memo:
                ViewInflater.startActivity(CalllogMenoActivity.class, getOptionMenu().getContext());
                break;
            case R.string.setting_title_global:
                getOptionMenu().getContext().startActivity(GlobalSettingIntent.getIntent());
                break;
            case R.string.ip_call:
                // Unlike the other cases, the IP setting screen is started through AppUtils with
                // the activity and its settings rather than from the menu dialog's context.
                AppUtils.startActivityWithProfile(activity, IPSettingActivity.class,
                        activity.settings);
                break;
            case R.string.call_blacklist_detail:
                ViewInflater.startActivity(BlacklistsDetailActivity.class, getOptionMenu()
                        .getContext());
                break;
            case R.string.multiselection_delete_calllogs:
                ViewInflater.startActivity(MultiSelectionRecentCallActivity.class, getOptionMenu()
                        .getContext());
                break;
            default:
                // False reports the id as not handled by this menu.
                result = false;

        }
        return result;
    }
}
