/*
 * Options menu for the plugin list, with a global settings entry and an about entry. Choosing
 * global settings calls sendClose on the activity's plugin host. The about entry has no case, so
 * it returns false like any unknown id.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;

public final class PluginListMenu extends ActivityHelper {
    private PluginListActivity activity;

    public PluginListMenu(final PluginListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog optionMenuDialog = getOptionMenu();
        optionMenuDialog.addItem(R.string.setting_title_global, R.drawable.icon_setting,
                R.string.setting_title_global);
        optionMenuDialog.addItem(R.string.dialog_about, R.drawable.icon_about,
                R.string.dialog_about);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(final int featureId) {
        boolean result;
        switch (featureId) {
            case R.string.setting_title_global:
                // This calls sendClose on the plugin host; it does not start a settings screen
                // here.
                this.activity.pluginHost.sendClose();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}
