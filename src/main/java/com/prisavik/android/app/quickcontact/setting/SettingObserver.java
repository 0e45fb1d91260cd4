/*
 * Turns content changes at one Uri into a registry notification under a fixed setting id. The
 * constructor registers the observer at once, and unregister must be called to stop delivery.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SettingObserver extends ContentObserver {
	private final SettingListenerRegistry listenerRegistry;
	private final int observerId;
	private final Context context;

	public SettingObserver(Handler handler, int id, Context context,
			Uri uri,
			SettingListenerRegistry listenerRegistry) {
		super(handler);
		this.observerId = id;
		this.context = context;
		this.listenerRegistry = listenerRegistry;
		ContentResolver resolver = context.getContentResolver();
		// false watches only this exact Uri, not its descendants.
		resolver.registerContentObserver(uri, false, this);
	}

	public final void unregister() {
		context.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public final void onChange(boolean selfChange) {
		// selfChange is ignored, and listeners receive null data.
		listenerRegistry.notifyListeners(observerId, null);
	}
}
