package com.prisavik.android.app.quickcontact.activity;

import com.prisavik.android.app.quickcontact.common.ResultListener;

final class ContactListListener implements ResultListener {

    private ContactListActivity activity;

    ContactListListener(final ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final long id, final String telNumber) {
        // Passes the picked contact id and number on to the activity's finishWithResult.
        activity.finishWithResult(id, telNumber);
    }
}
