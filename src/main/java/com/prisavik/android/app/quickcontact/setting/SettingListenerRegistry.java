package com.prisavik.android.app.quickcontact.setting;

import java.util.HashMap;

public final class SettingListenerRegistry {

	/**
	 * Maps a setting id to an array of listeners. Filled slots come first and nulls trail.
	 */
	private HashMap<Integer, SettingChangeListener[]> listeners;

	public SettingListenerRegistry() {
		listeners = new HashMap<Integer, SettingChangeListener[]>();
	}

	/**
	 * listeners is null afterwards, so any later call on this registry throws.
	 */
	public final void clear() {
		listeners.clear();
		listeners = null;
	}

	/**
	 * Adds a listener to the registry on the given setting id.
	 * @param id
	 * @param listener
	 */
	public final synchronized void addListener(int id,
			SettingChangeListener listener) {
		SettingChangeListener[] current_listeners = listeners.get(id);
		// A new array holds 5 slots and grows by 3 once the last slot is taken, giving 5, 8, 11.
		if (current_listeners == null) {
			// lazy initialization of the listeners array
			current_listeners = new SettingChangeListener[5];
			listeners.put(id, current_listeners);
		} else if (current_listeners[current_listeners.length-1] != null) {
			// add space to the array because we're going to fill out all entries
			// when we were to add another listener
			SettingChangeListener[] tmp = new SettingChangeListener[
			                             current_listeners.length + 3];
			System.arraycopy(current_listeners, 0, tmp, 0,
					current_listeners.length);
			// The grown copy replaces the old array under the same id.
			listeners.put(id, tmp);
			current_listeners = tmp;
		}

		// set the listener into the first free slot of the array
		for (int i=0, len=current_listeners.length; i<len; i++) {
			if (current_listeners[i] == null) {
				current_listeners[i] = listener;
				break;
			}
		}
	}

	/**
	 * Notifies the listeners that a setting has changed. Any exceptions that
	 * occur from the callbacks will be caught and printed so that successive
	 * callbacks still run.
	 * @param id
	 * @param data
	 */
	public final synchronized void notifyListeners(int id, Object data) {
		SettingChangeListener[] curr_listeners = listeners.get(id);
		if (curr_listeners != null) {
			for (int i=0, len=curr_listeners.length; i<len; i++) {
				// every index after null should be null
				if (curr_listeners[i] != null) {
					// Callbacks run while the registry lock is held.
					try {
						curr_listeners[i].onSettingChanged(id, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public final synchronized void removeListener(
			SettingChangeListener listener) {
		for (SettingChangeListener[] idListeners : listeners.values()) {
			for (int j=0; j<idListeners.length; j++) {
				if (listener.equals(idListeners[j])) {
					// the later entries move up one slot, so the nulls still trail
					System.arraycopy(idListeners, j + 1, idListeners, j, idListeners.length - j - 1);
					idListeners[idListeners.length - 1] = null;
					break;
				}
			}
		}
	}
}
