/*
 * The single content URI whose authority and path the provider registers.
 */
package com.prisavik.android.app.quickcontact.provider;

import android.net.Uri;

public final class GeneralDataContract {
	public static final Uri CONTENT_URI = Uri
			.parse("content://prisavik.quickcall.generaldata/generaldata");
}
