package com.prisavik.android.app.quickcontact.setting;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Keys are the profile prefix plus a fixed name, so prefix "global" gives "global.text.size".
 */
public class SettingsBase {
	public int textSize;
	public int mainAppVersion;
	public boolean fullScreen;
	// contacts
	public boolean useGroup;
	public int contactDisplayOption;
	public int sortingField;
	// key
	public int keyTheme;
	// misc items
	public int locationPopupEnabled;

	/**
	 * Not written to or read from preferences or the bundle. It starts as true.
	 */
	public boolean locationPopupDismissed = true;

	private String language;

	public String prefix;

	/**
	 * prefix must be non-null and non-empty, because charAt is called on its last index.
	 */
	public SettingsBase(String prefix) {
		// make sure the prefix has a '.' at the end
		if (prefix.charAt(prefix.length()-1) != '.') {
			this.prefix = prefix + ".";
		} else {
			this.prefix = prefix;
		}
	}

	public final String getLanguage() {
		return this.language;
	}

	/**
	 * Save the settings into the SharedPreferences.Editor
	 * @param editor
	 */
	public void saveToEditor(SharedPreferences.Editor editor) {
		String pf = this.prefix;

		editor.putInt(pf+"text.size", textSize);
		editor.putInt(pf+"main.app.version", mainAppVersion);
		editor.putBoolean(pf+"is.full.screen", fullScreen);
		editor.putBoolean(pf+"use.group", useGroup);
		editor.putInt(pf+"contact.display.option", contactDisplayOption);
		editor.putInt(pf+"sorting.field", sortingField);
		editor.putInt(pf+"key.theme", keyTheme);
		editor.putInt(pf+"loc.popup.enabled", locationPopupEnabled);
		editor.putString(pf+"lan.setting", language);
	}

	/**
	 * Load from the {@link SharedPreferences} to the fields.
	 * @param pf
	 */
	public void loadFromPreferences(SharedPreferences pf) {
		// Missing keys give text size 14, version -1, full screen on, grouping off, display option
		// 4, theme 0 and language "default".
		String pff = this.prefix;

		textSize = pf.getInt(pff+"text.size", 14);
		mainAppVersion = pf.getInt(pff+"main.app.version", -1);
		fullScreen = pf.getBoolean(pff+"is.full.screen", true);
		useGroup = pf.getBoolean(pff+"use.group", false);
		contactDisplayOption = pf.getInt(pff+"contact.display.option", 4);
		sortingField = pf.getInt(pff+"sorting.field", 0);
		keyTheme = pf.getInt(pff+"key.theme", 0);
		locationPopupEnabled = pf.getInt(pff+"loc.popup.enabled", 4);
		language = pf.getString(pff+"lan.setting", "default");
	}

	/**
	 * Save the settings into the Bundle.
	 * @param bundle
	 */
	public void saveToBundle(Bundle bundle) {
		writeToBundle(this, bundle);
	}

	/**
	 * Load from the {@link Bundle} to fields.
	 * @param bundle
	 */
	public void loadFromBundle(Bundle bundle) {
		readFromBundle(this, bundle);
	}

	/**
	 * Performs the work to round-trip the data from the bundle into the
	 * instance variable.
	 * @param instance
	 * @param bundle
	 */
	public static final void readFromBundle(SettingsBase instance, Bundle bundle) {
		// For missing keys, the bundle defaults use full screen false and grouping true.
		String prefix = instance.prefix;

		instance.textSize = bundle.getInt(prefix+"text.size", 14);
		instance.mainAppVersion =
			bundle.getInt(prefix+"main.app.version", -1);
		instance.fullScreen = bundle.getBoolean(prefix+"is.full.screen", false);
		instance.useGroup = bundle.getBoolean(prefix+"use.group", true);
		instance.contactDisplayOption = bundle.getInt(prefix+"contact.display.option", 4);
		instance.sortingField = bundle.getInt(prefix+"sorting.field", 0);
		instance.keyTheme = bundle.getInt(prefix+"key.theme", 0);
		instance.locationPopupEnabled = bundle.getInt(prefix+"loc.popup.enabled", 4);
		// No default is passed here, so a null result is mapped to "default" and language is never
		// null after a read.
		instance.language = bundle.getString(prefix+"lan.setting");
		if (instance.language == null) {
			instance.language = "default";
		}
	}

	/**
	 * This basically just does the work to go from the instance variables
	 * in this class into the bundle.
	 * @param instance
	 * @param bundle
	 */
	public static final void writeToBundle(SettingsBase instance,
			Bundle bundle) {
		// Key names must match readFromBundle and saveToEditor exactly.
		String prefix = instance.prefix;

		bundle.putInt(prefix+"text.size", instance.textSize);
		bundle.putInt(prefix+"main.app.version", instance.mainAppVersion);
		bundle.putBoolean(prefix+"is.full.screen", instance.fullScreen);
		bundle.putBoolean(prefix+"use.group", instance.useGroup);
		bundle.putInt(prefix+"contact.display.option", instance.contactDisplayOption);
		bundle.putInt(prefix+"sorting.field", instance.sortingField);
		bundle.putInt(prefix+"key.theme", instance.keyTheme);
		bundle.putInt(prefix+"loc.popup.enabled", instance.locationPopupEnabled);
		bundle.putString(prefix+"lan.setting", instance.language);
	}

	/**
	 * Sets the language code.
	 * @param language
	 */
	public final void setLanguage(String language) {
		this.language = language;
	}
}
