/*
 * Persists one screen-state record to SharedPreferences or a Bundle: last activity, default
 * screen, a list of component intents and a version-check timestamp. Every key it writes is the
 * instance prefix plus a fixed name. Intents cannot be stored directly, so encodeIntents flattens
 * them to one string on save and decodeIntents rebuilds them on load. Each save and load method
 * calls the SettingsBase version first and then handles its own four keys.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.prisavik.android.app.quickcontact.util.ViewUtils;

import java.util.ArrayList;

// Stores the last activity, the default screen and the list of component intents
public final class ActivitySettings extends SettingsBase {
	// 往期活动界面
	public int lastActivity;
	// 默认界面
	public int defaultScreen;
	// 意图
	public Intent[] intents;
	// 最后更新
	private long lastVersionCheck;

	public ActivitySettings(String prefix) {
		super(prefix);
	}
	
	// Encodes as "p:<package>,c:<class>" entries separated by ';'
	private static String encodeIntents(Intent[] intents) {
		// Null or zero-length arrays encode as the empty string, which decodeIntents reads back as
		// an empty array.
		String result = "";
		if (intents != null && intents.length != 0) {
			// The builder is shared through ViewUtils, so it is emptied before use and again after
			// the string is taken.
			StringBuilder buff = ViewUtils.sharedBuilder;
			buff.setLength(0);
			for (Intent intent : intents) {
				// Every intent must carry an explicit component, because the package and class
				// names are read from it.
				ComponentName comp = intent.getComponent();
				buff.append("p:").append(comp.getPackageName()).append(',');
				buff.append("c:").append(comp.getClassName()).append(',');
				
				// Drops the trailing comma of the entry just written and ends the entry with ';'.
				// After the loop the final ';' is trimmed, so two intents give
				// "p:a,c:a.X;p:b,c:b.Y".
				int len = buff.length();
				if (len - 1 > 0 && buff.charAt(len - 1) == ',') {
					buff.deleteCharAt(len - 1);
				}
				buff.append(';');
			}
			
			if (buff.length() > 0) {
				buff.setLength(buff.length() - 1);
			}
			result = buff.toString();
			buff.setLength(0);
		}
		return result;
	}
	
	/**
	 * Reverses encodeIntents: it splits the text on ';' into entries and each entry on ',' into
	 * parts. The text after "p:" becomes the package and the text after "c:" the class. Other
	 * parts are ignored, and a later part of the same kind overrides an earlier one.
	 */
	private static Intent[] decodeIntents(String data) {
		Intent[] intents;
		if (data == null || data.length() == 0) {
			intents = new Intent[0];
		} else {
			TextUtils.SimpleStringSplitter mainSplitter =
				new TextUtils.SimpleStringSplitter(';');
			
			TextUtils.SimpleStringSplitter subSplitter =
				new TextUtils.SimpleStringSplitter(',');
			
			mainSplitter.setString(data);
			
			// Collects into a list shared through ViewUtils, which is cleared before filling and
			// again after copying to the array.
			ArrayList<Intent> list = ViewUtils.cachedList;
			list.clear();
			
			while (mainSplitter.hasNext()) {
				String entry = mainSplitter.next();
				subSplitter.setString(entry);
				
				String packageName = null;
				String clazz = null;
				while (subSplitter.hasNext()) {
					String partial = subSplitter.next();
					if (partial.startsWith("p:")) {
						packageName = partial.substring(2, partial.length());
					} else if (partial.startsWith("c:")) {
						clazz = partial.substring(2, partial.length());
					}
				}
				
				if (packageName != null && clazz != null) {
					Intent it = new Intent();
					it.setClassName(packageName, clazz);
					list.add(it);
				} else {
					// An entry lacking either part aborts the whole decode with a
					// RuntimeException, so one damaged stored entry fails the load.
					throw new RuntimeException(
							"Error, must have class and package name for the intent");
				}
			}
			intents = new Intent[list.size()];
			list.toArray(intents);
			list.clear();
		}
		return intents;
	}
	
	@Override
	public final void saveToEditor(SharedPreferences.Editor editor) {
		super.saveToEditor(editor);
		// Keys are the prefix plus a fixed name, so instances with different prefixes can share
		// one preferences file.
		editor.putInt(prefix + "last.activity", lastActivity);
		editor.putInt(prefix + "default.screen", defaultScreen);
		editor.putString(prefix + "comp.names", encodeIntents(intents));
		editor.putLong(prefix + "last.ver.check", lastVersionCheck);
	}
	//从配置文件导入
	@Override
	public final void loadFromPreferences(SharedPreferences sp) {
		super.loadFromPreferences(sp);
		// Absent keys fall back to 0 for last activity and version check, and to -1 for default
		// screen; the bundle loader uses the same defaults.
		lastActivity = sp.getInt(prefix + "last.activity", 0);
		defaultScreen = sp.getInt(prefix + "default.screen", -1);
		intents = decodeIntents(sp.getString(prefix + "comp.names", null));
		lastVersionCheck = sp.getLong(prefix + "last.ver.check", 0);
	}
	
	@Override
	public final void saveToBundle(Bundle icicle) {
		super.saveToBundle(icicle);
		icicle.putInt(prefix + "last.activity", lastActivity);
		icicle.putInt(prefix + "default.screen", defaultScreen);
		icicle.putString(prefix + "comp.names", encodeIntents(intents));
		icicle.putLong(prefix + "last.ver.check", lastVersionCheck);
	}
	
	@Override
	public final void loadFromBundle(Bundle icicle) {
		super.loadFromBundle(icicle);
		lastActivity = icicle.getInt(prefix + "last.activity", 0);
		defaultScreen = icicle.getInt(prefix + "default.screen", -1);
		// getString without a default returns null when the key is missing, and decodeIntents
		// turns that into an empty array.
		intents = decodeIntents(icicle.getString(prefix + "comp.names"));
		lastVersionCheck = icicle.getLong(prefix + "last.ver.check", 0);
	}
	
	
}
