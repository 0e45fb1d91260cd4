/*
 * Dialog button handler that ignores which button was pressed and always calls runAction(1, true)
 * on the multi-selection group activity.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.DialogInterface;

final class MultiSelectionGroupClickListener implements DialogInterface.OnClickListener {

    private MultiSelectionGroupActivity activity;

    MultiSelectionGroupClickListener(final MultiSelectionGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.runAction(1, true);
    }

}
