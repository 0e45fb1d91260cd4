package com.prisavik.android.app.quickcontact.setting;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

public final class SettingObserverGroup {

	private SettingListenerRegistry registry;
	private Handler handler;
	private SettingObserver[] observers;
	private Context context;

	/**
	 * release must come after registerObservers, since observers is null until then.
	 */
	public SettingObserverGroup(SettingListenerRegistry registry, Handler handler, Context context) {
		this.registry = registry;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Unregisters all observers of the group. The
	 * {@link SettingListenerRegistry} itself is not cleared and can still be
	 * used by whoever holds a reference to it.
	 */
	public final void release() {
		for (SettingObserver observer : observers) {
			observer.unregister();
		}
		observers = null;
		handler = null;
		context = null;
		registry = null;
	}

	public final void registerObservers(Uri[] uris, int[] ids) {
		// uris and ids are parallel, and ids needs at least as many entries as uris.
		int len=uris.length;
		SettingObserver[] observers = new SettingObserver[len];
		for (int i=0; i<len; ++i) {
			observers[i] = new SettingObserver(handler, ids[i], context, uris[i], registry);
		}
		this.observers = observers;// only set after nothing throws
	}

}
