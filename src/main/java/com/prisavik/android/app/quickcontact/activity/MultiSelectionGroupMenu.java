/*
 * Options menu for the group multi-selection screen, with select all, inverse and select none
 * entries, each keyed by its string id. onMenuItemSelected calls the matching selection method on
 * the activity's groupAdapter and then notifyDataSetChanged. It returns true for these three ids
 * and false for any other.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;

final class MultiSelectionGroupMenu extends ActivityHelper {

    private MultiSelectionGroupActivity activity;

    MultiSelectionGroupMenu(final MultiSelectionGroupActivity multiSelectionGroupActivity) {
        activity = multiSelectionGroupActivity;
    }

    @Override
    public final boolean initMenu() {
        OptionMenuDialog dialog = getOptionMenu();
        // The string id serves as both first and last argument, and onMenuItemSelected matches on
        // that id.
        dialog.addItem(R.string.check_all, R.drawable.multiselection_select_all,
               R.string.check_all);
        dialog.addItem(R.string.inverse,R.drawable.multiselection_inverse,
                R.string.inverse);
        dialog.addItem(R.string.no_check_all, R.drawable.multiselection_select_none,
                R.string.no_check_all);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(final int featureId) {
        switch (featureId) {
            case R.string.check_all:
                activity.groupAdapter.selectAll();
                // Each case notifies right after changing the selection, so the visible rows
                // update to match.
                activity.groupAdapter.notifyDataSetChanged();
                return true;
            case R.string.no_check_all:
                activity.groupAdapter.deselectAll();
                activity.groupAdapter.notifyDataSetChanged();
                return true;
            case R.string.inverse:
                activity.groupAdapter.toggleAll();
                activity.groupAdapter.notifyDataSetChanged();
                return true;
            default:
                // Unknown ids are reported as not handled.
                return false;
        }
    }
}
