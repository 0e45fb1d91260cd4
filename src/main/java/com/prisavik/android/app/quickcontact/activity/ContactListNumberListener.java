/*
 * Starts a phone call to the number passed to onResult, with the list activity as the launching
 * context; the contact id is ignored.
 */
package com.prisavik.android.app.quickcontact.activity;

import com.prisavik.android.app.quickcontact.common.ResultListener;
import com.prisavik.android.app.quickcontact.util.ContactActions;

/**
 * Calls the number chosen for a contact.
 * 
 */
final class ContactListNumberListener implements ResultListener {
	/**
	 * Used only as the Context for callNumber.
	 */
	private ContactListActivity listActivity;

	ContactListNumberListener(ContactListActivity activity) {
		this.listActivity = activity;
	}

	@Override
	public final void onResult(long id, String number) {
		ContactActions.callNumber(number, this.listActivity);
	}
}
