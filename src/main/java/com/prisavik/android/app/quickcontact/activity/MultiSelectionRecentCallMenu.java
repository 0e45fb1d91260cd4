/*
 * Option menu of the multi-select recent calls screen, with select all, inverse and select none.
 * Each pick walks the activity's cursor, using column 0 of each row as the call id, and updates
 * the activity's selection map. The list adapter is then notified so every row redraws its check
 * state. The activity's cursor, selection and list must be ready before any item is picked.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.database.Cursor;
import android.widget.CursorAdapter;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.common.ActivityHelper;
import com.prisavik.android.app.quickcontact.common.OptionMenuDialog;

/**
 * 多选操作界面的选项菜单回调，负责菜单项的定制。
 */
final class MultiSelectionRecentCallMenu extends ActivityHelper {
    /**
     * The owner whose cursor, selection map and list are read each time an item is picked.
     */
    private MultiSelectionRecentCallActivity activity;

    MultiSelectionRecentCallMenu(MultiSelectionRecentCallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean initMenu() {
        // Title string ids double as feature ids for onMenuItemSelected.
        OptionMenuDialog menuDialog = getOptionMenu();
        menuDialog.addItem(R.string.check_all, R.drawable.multiselection_select_all,
                R.string.check_all);
        menuDialog.addItem(R.string.inverse, R.drawable.multiselection_inverse, R.string.inverse);
        menuDialog.addItem(R.string.no_check_all, R.drawable.multiselection_select_none,
                R.string.no_check_all);
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId) {
        // Selection is keyed by column 0 of each row, read as the call id.
        Cursor cursor = activity.cursor;
        // The count is read once; a row the cursor cannot move to is skipped.
        int count = cursor.getCount();
        boolean consumed = true;
        switch (featureId) {
            case R.string.inverse:
                // Inverse flips every row: checked ids are removed and unchecked ones added.
                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i)) {
                        long callId = cursor.getLong(0);
                        // The value stored is the shared cursor object, not a row copy, so only
                        // the key identifies the call.
                        if (!activity.selection.reverseMap.containsKey(callId))
                            activity.selection.reverseMap.put(callId, cursor);
                        else
                            activity.selection.reverseMap.remove(callId);
                    }
                }
                ((CursorAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                break;
            case R.string.no_check_all:
                // Clears the whole map, including ids not in the cursor, while select all and
                // inverse touch only the cursor's rows.
                activity.selection.reverseMap.clear();
                ((CursorAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                break;
            case R.string.check_all:
                // Select all only adds ids that are missing and keeps existing entries.
                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i)) {
                        long callId = cursor.getLong(0);
                        if (!activity.selection.reverseMap.containsKey(callId))
                            activity.selection.reverseMap.put(callId, cursor);
                    }
                }
                ((CursorAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                break;
            default:
                // Ids not handled here return false, so the caller handles them instead.
                consumed = false;
        }
        return consumed;
    }
}
