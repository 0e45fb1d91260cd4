/*
 * Fills the contact list's option menu dialog with five entries and handles a selection. Each item
 * reuses its title string resource as its feature id, so onMenuItemSelected switches on string
 * ids. Only the multi-select item is handled here: it opens the multi-selection screen with the
 * activity's settings. Any other id returns false to report it unhandled.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;

/**
 * 通讯录主界面的选项菜单回调。负责定制选项菜单项。
 */
public final class ContactListMenuCallback extends ActivityHelper {
    private ContactListActivity activity;

    public ContactListMenuCallback(ContactListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog menuDialog = getOptionMenu();
        // The first and third arguments are the same string id, one as the title and one as the id
        // passed back on selection. The switch below must therefore use these same constants.
        menuDialog.addItem(R.string.dialog_add_contact, R.drawable.icon_add_contact,
                R.string.dialog_add_contact);
        menuDialog.addItem(R.string.dialog_mulit_select, R.drawable.icon_multi_select,
                R.string.dialog_mulit_select);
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
            case R.string.dialog_mulit_select:
                // The target screen is named by its canonical class name, not passed as a Class
                // object.
                MultiSelectionActivity.startMultiSelection(getOptionMenu().getContext(),
                        MultiSelectionContactActivity.class.getCanonicalName(),
                        activity.settings);
                break;
            default:
                handled = false;
        }
        return handled;
    }
}
