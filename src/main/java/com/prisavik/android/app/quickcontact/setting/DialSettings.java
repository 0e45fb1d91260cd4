/*
 * Holds the dialer's settings on top of the shared ones in SettingsBase, and copies them to and
 * from SharedPreferences and Bundles. Each of the four copy methods first runs the SettingsBase
 * step and then handles its own keys. Every key is the prefix plus a fixed "dial." name, so both
 * stores use the same keys and several profiles can share one store.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

public final class DialSettings extends SettingsBase {

	public boolean dialToneEnabled;
	public boolean dialHapticEnabled;
	public boolean dialAutoHideKeyboard;
	public boolean dialPrevState;
	public boolean dialEnabledFlag = false;
	public boolean dialDisplayPicture;
	public int dialDefaultClick;
	public int dialTimeFormat;
	public int dialEntryCount;
	public int dialInitDisplay;
	public int dialInitState;

	/**
	 * SettingsBase adds a trailing '.' to the prefix if it is missing, so "main" gives keys such
	 * as "main.dial.tone.enabled".
	 */
	public DialSettings(String prefix) {
		super(prefix);
	}

	@Override
	public final void saveToEditor(SharedPreferences.Editor editor) {
		// Calling super first writes the shared keys; without it only the dial values would be
		// saved.
		super.saveToEditor(editor);
		editor.putBoolean(prefix+"dial.tone.enabled", dialToneEnabled);
		editor.putBoolean(prefix+"dial.haptic.enabled", dialHapticEnabled);
		editor.putBoolean(prefix+"dial.auto.hide.keyboard", dialAutoHideKeyboard);
		editor.putInt(prefix+"dial.default.click", dialDefaultClick);
		editor.putBoolean(prefix+"dial.display.picture", dialDisplayPicture);
		editor.putInt(prefix+"dial.time.format", dialTimeFormat);
		editor.putInt(prefix+"dial.entry.cnt", dialEntryCount);
		editor.putInt(prefix+"dial.init.disp", dialInitDisplay);
		editor.putInt(prefix+"dial.init.state", dialInitState);
		editor.putBoolean(prefix+"dial.prev.state", dialPrevState);
	}

	@Override
	public final void loadFromPreferences(SharedPreferences pf) {
		super.loadFromPreferences(pf);
		// The defaults apply when a key is absent: a profile that was never saved reads 50 for the
		// entry count, 2 for the time format and true for auto-hiding the keyboard.
		dialToneEnabled = pf.getBoolean(prefix+"dial.tone.enabled", false);
		dialHapticEnabled = pf.getBoolean(prefix+"dial.haptic.enabled", false);
		dialAutoHideKeyboard = pf.getBoolean(prefix+"dial.auto.hide.keyboard", true);
		dialDefaultClick = pf.getInt(prefix+"dial.default.click", 1);
		dialDisplayPicture = pf.getBoolean(prefix+"dial.display.picture", true);
		dialTimeFormat = pf.getInt(prefix+"dial.time.format", 2);
		dialEntryCount = pf.getInt(prefix+"dial.entry.cnt", 50);
		dialInitDisplay = pf.getInt(prefix+"dial.init.disp", 2);
		dialInitState = pf.getInt(prefix+"dial.init.state", 1);
		dialPrevState = pf.getBoolean(prefix+"dial.prev.state", true);
	}

	@Override
	public final void saveToBundle(Bundle outState) {
		// The Bundle keys are the same strings as the preference keys, so one prefix names a
		// profile in both stores.
		super.saveToBundle(outState);
		outState.putBoolean(prefix+"dial.tone.enabled", dialToneEnabled);
		outState.putBoolean(prefix+"dial.haptic.enabled", dialHapticEnabled);
		outState.putBoolean(prefix+"dial.auto.hide.keyboard", dialAutoHideKeyboard);
		outState.putInt(prefix+"dial.default.click", dialDefaultClick);
		outState.putBoolean(prefix+"dial.display.picture", dialDisplayPicture);
		outState.putInt(prefix+"dial.time.format", dialTimeFormat);
		outState.putInt(prefix+"dial.entry.cnt", dialEntryCount);
		outState.putInt(prefix+"dial.init.disp", dialInitDisplay);
		outState.putInt(prefix+"dial.init.state", dialInitState);
		outState.putBoolean(prefix+"dial.prev.state", dialPrevState);
	}

	@Override
	public final void loadFromBundle(Bundle bundle) {
		super.loadFromBundle(bundle);
		// These defaults match those in loadFromPreferences, so a missing key gives the same value
		// from either store.
		dialToneEnabled = bundle.getBoolean(prefix+"dial.tone.enabled", false);
		dialHapticEnabled = bundle.getBoolean(prefix+"dial.haptic.enabled", false);
		dialAutoHideKeyboard = bundle.getBoolean(prefix+"dial.auto.hide.keyboard", true);
		dialDefaultClick = bundle.getInt(prefix+"dial.default.click", 1);
		dialDisplayPicture = bundle.getBoolean(prefix+"dial.display.picture", true);
		dialTimeFormat = bundle.getInt(prefix+"dial.time.format", 2);
		dialEntryCount = bundle.getInt(prefix+"dial.entry.cnt", 50);
		dialInitDisplay = bundle.getInt(prefix+"dial.init.disp", 2);
		dialInitState = bundle.getInt(prefix+"dial.init.state", 1);
		dialPrevState = bundle.getBoolean(prefix+"dial.prev.state", true);
	}
}
