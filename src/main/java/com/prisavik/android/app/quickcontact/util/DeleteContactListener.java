/*
 * On a dialog click, deletes the held contact through the Contacts provider, addressing it by id
 * in the URI.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.ContactsContract;

final class DeleteContactListener implements DialogInterface.OnClickListener {

	private long contactId;
	private Context context;

	DeleteContactListener(long personId, Context context) {
		this.contactId = personId;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Example: id 42 gives the Contacts content URI followed by "/42". A null selection lets
		// the URI alone pick the row.
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long
				.toString(this.contactId));
		this.context.getContentResolver().delete(uri, null, null);
	}
}
