/*
 * Builds the global settings screen for one profile and reads it back. The constructor loads an
 * ActivitySettings from the argument Bundle. bindView fills the views from it and attaches click
 * and change listeners. readChanges compares the views with the loaded values, copies any
 * differences into the settings, writes them to the Bundle and returns the change ids. The
 * screen-selection rows keep their state in view tags: each name button holds an index into
 * EntryPointActivity.getScreenActivities, or -1, and each star image holds a Boolean default flag.
 * onClick, validateScreenSelection and readChanges all read these tags, so bindView must run
 * before them.
 */
package com.prisavik.android.app.quickcontact.setting;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.EntryPointActivity;
import com.prisavik.android.app.quickcontact.common.GroupSelectionDialog;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.cellloc.PhoneLocationLookup;
import com.prisavik.android.app.quickcontact.job.JobHandler;

import java.util.ArrayList;
import java.util.HashSet;

public class GlobalSettingUi extends SettingItem implements View.OnClickListener {

	/**
	 * Comes from JobHandler.getInstance(), is handed to the group dialog, and is released and set
	 * to null in clearState.
	 */
	private JobHandler contactCache;
	/**
	 * Created in bindView, or on the first group-button click if still null; readChanges saves its
	 * pending edits only when it is non-null.
	 */
	private GroupSelectionDialog groupDialog;
	private ActivitySettings settings;

	public GlobalSettingUi(Bundle args) {
        super(args);

        // The profile becomes the key prefix, so it must be the one used when the Bundle was
        // written, or every field falls back to its default.
        String prefix = args.getString("profile");
        if (prefix == null) {
        	throw new RuntimeException("Error, must give a profile value");
        }
        settings = new ActivitySettings(prefix);
        settings.loadFromBundle(args);

		contactCache = JobHandler.getInstance();
    }

	/**
	 * The single close button uses DialogCancelListener, which is given this instance.
	 */
	private void showMessage(int msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
			.setCancelable(true)
			.setPositiveButton(R.string.close, new DialogCancelListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Checks that no screen is selected twice and that at least one screen
	 * is selected, showing an error message otherwise.
	 */
	static boolean validateScreenSelection(GlobalSettingUi ui, ViewGroup group) {
		// Rows tagged -1 ("not used") are skipped, so any number of empty rows is allowed, but a
		// screen may appear only once: tags 3, 1, 3 stop at the third row with the duplicate
		// message.
		HashSet<Integer> used = new HashSet<Integer>();
		for (int i=0, clen=group.getChildCount(); i<clen; i++) {
			Integer ii = (Integer) group.getChildAt(i).findViewById(R.id.name).getTag();
			if (ii.intValue() != -1 && !used.add(ii)) {
				ui.showMessage(R.string.setting_global_error_duplicate,
						group.getContext());
				return false;
			}
		}
		// If every row is -1 the set stays empty, and that is refused as well.
		if (used.size() == 0) {
			ui.showMessage(R.string.setting_global_error_none_selected,
					group.getContext());
			return false;
		}
		return true;
	}

	/**
	 * Populates the content of the screen view.
	 * @param dialog_view
	 */
	private void populateScreenSelect(View dialog_view) {
		Context context = dialog_view.getContext();
		LinearLayout linear = (LinearLayout) dialog_view.findViewById(
				R.id.screen_select);
		// settings.intents may hold fewer than six entries; rows past its end start as not used.
		Intent[] intents = settings.intents;
		ArrayList<ActivityInfo> allPossibleScreens = EntryPointActivity.getScreenActivities(
				context);
		int clen = intents.length; // how many are currently used
		// Exactly six rows are built, whatever the number of stored intents; row i shows
		// intents[i] while i is below clen.
		int maxUiEntries = 6;
		for (int i=0; i<maxUiEntries; i++) {
			Intent intent;
			// Setup linear layout
			if (i < clen) {
				intent = intents[i];
			} else {
				intent = null;
			}
			// getChildAt(i) relies on each inflate call adding one child to linear, so the row
			// index and the child index stay equal.
			ViewInflater.inflate(R.layout.setting_global_screen_select_entry, linear,
					context);
			View item_view = linear.getChildAt(i);
			Button name = (Button) item_view.findViewById(R.id.name);
			int ii = -1; // unknown index value is "null activity"
			// try to find the index
			if (intent != null) {
				ComponentName compName = intent.getComponent();
				String cn = compName.getClassName();
				String pn = compName.getPackageName();
				// A stored intent is matched on both class and package name, and the first match
				// wins. An intent whose component is not among the current screen activities keeps
				// -1 and shows as not used.
				for (int k=0, len=allPossibleScreens.size();
						k<len; k++) {
					ActivityInfo ai = allPossibleScreens.get(k);
					if(cn.equals(ai.name) && pn.equals(ai.packageName)) {
						ii = k;
						break;
					}
				}
			}
			// Use -1 to denote that we cannot find an entry in the list
			if (ii == -1) {
				CharSequence label = item_view.getContext().getString(
						R.string.comp_not_used);
				name.setText(label);
			} else {
				CharSequence label = allPossibleScreens.get(
								ii).loadLabel(
										item_view.getContext().getPackageManager());
				name.setText(label);
			}
			// The tag is an index into getScreenActivities, or -1. onClick,
			// validateScreenSelection and readChanges read it back.
			name.setTag(ii);
			name.setOnClickListener(this);

			ImageView image_view = (ImageView) item_view.findViewById(R.id.image);
			image_view.setOnClickListener(this);
			// defaultScreen is an index into settings.intents, which lines up with the row index
			// here because row i was filled from intents[i].
			if (i == settings.defaultScreen) {
				image_view.setImageResource(
						R.drawable.setting_global_screen_selector_default);
				image_view.setTag(Boolean.TRUE);
			} else {
				// A not-used row that is not the default hides its star; onClick also refuses a
				// default on a row tagged -1.
				if (ii == -1) {
					// use this path to disable the image of the none-used entries
					image_view.setVisibility(View.INVISIBLE);
				} else {
					image_view.setImageResource(
							R.drawable.setting_global_screen_selector_default_unchecked);
				}
				image_view.setTag(Boolean.FALSE);
			}
		}
	}

	@Override
	public final int getTitleId() {
		return R.string.setting_title_global;
	}

	@Override
	public final void bindView(View view) {
		// Setup language
		TextView lan = (TextView) view.findViewById(R.id.langauge);
		String language_s = settings.getLanguage();
		Resources res = view.getContext().getResources();
		String[] langCodes = res.getStringArray(R.array.langauge_code_values);
		// A stored code that is not in langCodes falls back to index 0.
		int ii = 0;
		for (int i=0, len=langCodes.length; i<len; i++) {
			if (langCodes[i].equals(language_s)) {
				ii = i;
				break;
			}
		}
		String[] langNames = view.getContext().getResources().
				getStringArray(R.array.langauge_names);
		String name = langNames[ii];
		lan.setText(name);
		// The tag is the index shared by the code and name arrays, which must be the same length
		// and order; readChanges maps it back to a code.
		lan.setTag(ii);
		lan.setOnClickListener(new LanguagePickerClick(this));
		
		// Set up text size
		SeekBar seekBar;
		seekBar = (SeekBar)view.findViewById(R.id.seekbar_text_size);
		// The seek bar counts from text size 12: a size of 14 is progress 2, and readChanges adds
		// the 12 back.
		seekBar.setProgress(settings.textSize - 12);

		TextView sample_text = (TextView) view.findViewById(R.id.sample_text);
		sample_text.setTextSize(settings.textSize);

		seekBar.setOnSeekBarChangeListener(new TextSizeListener(this, sample_text));

		String[] s = PhoneLocationLookup.getActivityLabels(view.getContext());
		
		// With no location lookup installed, the whole section is hidden. readChanges checks this
		// visibility.
		if (s == null || s.length == 0) {
			view.findViewById(R.id.location_setting).setVisibility(View.GONE);
		} else {
			TextView loc_pkg_name = (TextView) view.findViewById(
					R.id.location_pkg_name);
			StringBuilder buf = new StringBuilder(64);
			buf.append(view.getContext().getString(
					R.string.setting_location_installed_db)).append(s[0]);
			loc_pkg_name.setText(buf.toString());
		}
		
		// Contact display option
		CheckBox check = (CheckBox) view.findViewById(R.id.check_display_contact_with_phone_only);
		// Only the values 4 and 1 change the box; any other value leaves it in its layout state.
		if (settings.contactDisplayOption == 4) {
			check.setChecked(true);
		} else if (settings.contactDisplayOption == 1) {
			check.setChecked(false);
		}
		
		// Group display
		CheckBox check_group = (CheckBox) view.findViewById(R.id.check_display_contact_in_group);
        Button btn_group = (Button) view.findViewById(R.id.button_group);
        btn_group.setOnClickListener(this);
		// The group button is shown only while groups are in use, and CheckVisibilityListener is
		// given the button to follow later changes of the box.
		if (settings.useGroup) {
			check_group.setChecked(true);
			btn_group.setVisibility(View.VISIBLE);
		} else {
			check_group.setChecked(false);
			btn_group.setVisibility(View.GONE);
		}
        check_group.setOnCheckedChangeListener(
        		new CheckVisibilityListener(this, btn_group));
        
        // readChanges asks this dialog for unsaved group changes.
        groupDialog = new GroupSelectionDialog(view.getContext(),
        		settings, contactCache);

		// Sorting field
		SettingViews.setRadioValue(view, R.id.radio_sort,
				new int[]{R.id.radio_sort_first_name,
						  R.id.radio_sort_last_name,
						  R.id.radio_sort_display_name},
				new int[]{2,
						  1,
						  0},
				settings.sortingField);

		// Full screen
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_full_screen);
        checkBox.setChecked(settings.fullScreen);
        
        // key theme
		SettingViews.setRadioValue(view, R.id.radio_theme,
				new int[]{R.id.radio_theme_default,
						  R.id.radio_theme_1,
						  R.id.radio_theme_2},
				new int[]{0,
						  1,
						  2},
				settings.keyTheme);

        // Location Popup
		SettingViews.setCheckedState(view, R.id.check_location_pop_enabled,
				settings.locationPopupEnabled == 1);
		
		populateScreenSelect(view);
	}

	@Override
	public final int[] readChanges(View view, Bundle bundle) {
		// Collects change ids without duplicates: 1, 2, 5, 6 and 700 are used below, and each is
		// returned once even if several settings raise it.
		HashSet<Integer> id_set = new HashSet<Integer>(4);

        // Language
		View lang = view.findViewById(R.id.langauge);
		int language_ii = (Integer) lang.getTag();
		Resources res = view.getContext().getResources();
		String[] langCodes = res.getStringArray(R.array.langauge_code_values);
		String language_s = langCodes[language_ii];
		if (!language_s.equals(settings.getLanguage())) {
			settings.setLanguage(language_s);
			id_set.add(1);
		}

		// Text size
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar_text_size);
    	// Reverses the offset used in bindView: progress 4 gives size 16.
    	int textSize = seekBar.getProgress() + 12;
		if (textSize != settings.textSize) {
			settings.textSize = textSize;
			id_set.add(2);
		}

		// Checked gives 4 and unchecked gives 1, the same pair bindView reads.
		int contactDisplayOption = SettingViews.getCheckedValue(view,
				R.id.check_display_contact_with_phone_only,
				4,
				1);
		
		CheckBox check_group = (CheckBox) view.findViewById(R.id.check_display_contact_in_group);
		boolean useGroup = check_group.isChecked();

		if (settings.contactDisplayOption != contactDisplayOption) {
			settings.contactDisplayOption = contactDisplayOption;
			id_set.add(1);
		}
		// Have I change the group of contacts to be displayed?
		if (useGroup != settings.useGroup) {
			settings.useGroup = useGroup;
			if (useGroup && groupDialog != null && groupDialog.hasChanges()) {
				groupDialog.saveChanges();
			}
			id_set.add(1);
		} else if (useGroup && groupDialog != null && groupDialog.hasChanges()) {
			groupDialog.saveChanges();
			id_set.add(1);
		}

        // Sorting field
		int sorting_field = SettingViews.getRadioValue(view, R.id.radio_sort,
				new int[]{R.id.radio_sort_last_name,
						  R.id.radio_sort_first_name,
						  R.id.radio_sort_display_name},
				new int[]{1,
						  2,
						  0});
		if (sorting_field != settings.sortingField) {
			settings.sortingField = sorting_field;
			id_set.add(1);
		}

		// Key theme
		int key_theme = SettingViews.getRadioValue(view, R.id.radio_theme,
				new int[]{R.id.radio_theme_default,
						  R.id.radio_theme_1,
						  R.id.radio_theme_2},
				new int[]{0,
						  1,
						  2});
		if (key_theme != settings.keyTheme) {
			settings.keyTheme = key_theme;
			id_set.add(700);
		}

		// Full screen
		boolean checked = ((CheckBox)view.findViewById(R.id.check_full_screen)).isChecked();
		if (checked != settings.fullScreen) {
			settings.fullScreen = checked;
			id_set.add(5);
		}

		// Location popup
		View group_pop = view.findViewById(R.id.location_setting);
		// The section is GONE only when bindView found no location lookup. The popup is then
		// forced to 4 and the dismissed flag cleared, and each raises id 2 only if it actually
		// changed.
		if (group_pop.getVisibility() == View.GONE) {
			if (settings.locationPopupEnabled != 4) {
				settings.locationPopupEnabled = 4;
				id_set.add(2);
			}
			if (settings.locationPopupDismissed) {
				settings.locationPopupDismissed = false;
				id_set.add(2);
			}
		} else {
	        // Location pop
			int location_pop_enabled = SettingViews.getCheckedValue(view,
					R.id.check_location_pop_enabled,
					1,
					4);
			if (location_pop_enabled != settings.locationPopupEnabled) {
				settings.locationPopupEnabled = location_pop_enabled;
				id_set.add(2);
			}
		}
		
		PhoneLocationLookup.resetPackages();

		// Screen select processing
		ArrayList<Intent> screens = ViewUtils.cachedList;
		screens.clear();
		int newDefaultScreen = -1;
		LinearLayout linear = (LinearLayout) view.findViewById(R.id.screen_select);
		Context context = view.getContext();
		ArrayList<ActivityInfo> allPossibleScreens = EntryPointActivity.getScreenActivities(
				context);
		// Not-used rows are dropped, so the new list is compacted: rows tagged 2, -1, 5 give two
		// intents, and a star on the third row becomes defaultScreen 1.
		for (int i=0, clen=linear.getChildCount(); i<clen; i++) {
			View item_view = linear.getChildAt(i);
			Button button = (Button) item_view.findViewById(R.id.name);
			int ii = (Integer) button.getTag();
			Intent intent = null;
			if (ii != -1) {
				ActivityInfo at = allPossibleScreens.get(ii);
				intent = new Intent();
				intent.setClassName(at.packageName, at.name);
			}
			if (intent != null) {
				screens.add(intent);
				View img = item_view.findViewById(R.id.image);
				if ((Boolean) img.getTag()) {
					// If no used row carries the star, newDefaultScreen stays -1.
					newDefaultScreen = screens.size() - 1; // match the index
				}
			}
		}

		if (newDefaultScreen != settings.defaultScreen) {
			settings.defaultScreen = newDefaultScreen;
			id_set.add(2);
		}

		// Entries missing a component on either side count as different.
		boolean differentEntries = (screens.size() != settings.intents.length);
		if (!differentEntries) {
			int k = 0;
			for (int len=settings.intents.length;
					k<len; k++) {
				Intent old = settings.intents[k];
				Intent new_intent = screens.get(k);
				if (old != null && new_intent != null) {
					ComponentName old_cn = old.getComponent();
					ComponentName new_cn = new_intent.getComponent();
					differentEntries =
							!old_cn.getClassName().equals(new_cn.getClassName()) ||
							!old_cn.getPackageName().equals(new_cn.getPackageName());
				} else {
					differentEntries = true;
				}
				if (differentEntries) {
					break;
				}
			}
		}
		if (differentEntries) {
			id_set.add(6);
			// The intents are replaced only when the list differs, which raises id 6.
			settings.intents = screens.toArray(new Intent[screens.size()]);
		}
		screens.clear();

		int[] events;
		// When nothing changed, the Bundle is not written and null is returned instead of an empty
		// array, so callers must check for null.
		if (id_set.size() != 0) {
			events = new int[id_set.size()];
			int i=0;
			// The order of the ids follows HashSet iteration, not the order in which changes were
			// found.
			for (Integer ii : id_set) {
				events[i++] = ii;
			}
			settings.saveToBundle(bundle);
		} else {
			events = null;
		}
		return events;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.setting_global;
	}

	@Override
	public final void clearState() {
		super.clearState();
		contactCache.release();
		contactCache = null;
	}

	@Override
	public void onClick(View v) {
		// The group button is matched by id first because it is also a Button; any other Button is
		// a screen-row name.
		if (v.getId() == R.id.button_group) {
			if (groupDialog == null) {
				groupDialog = new GroupSelectionDialog(v.getContext(),
						settings, contactCache);
				groupDialog.createDialog().show();
			} else {
				groupDialog.createDialog().show();
			}
		} else if (v instanceof Button) {
			Context context = v.getContext();
			ArrayList<ActivityInfo> allPossibleScreens = EntryPointActivity.getScreenActivities(
					context);
			// The extra slot at the end holds "not used", so a row tagged -1 preselects the last
			// item.
			String[] names = new String[allPossibleScreens.size() +1];
			for (int i=0, clen=allPossibleScreens.size(); i<clen; i++) {
				ActivityInfo info = allPossibleScreens.get(i);
				CharSequence name_s = info.loadLabel(
						context.getPackageManager());
				names[i] = name_s.toString();
			}
			names[names.length-1] = context.getString(R.string.comp_not_used);

			int checked = (Integer)v.getTag();
			if (checked == -1) {
				checked = names.length-1;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle(R.string.setting_global_select_screen);
			builder.setSingleChoiceItems(names, checked,
					new ScreenChoiceListener(this, v, names));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (v instanceof ImageView) {
			// The star's parent is its row, and the row's parent is the screen_select layout that
			// populateScreenSelect filled.
			LinearLayout linear = (LinearLayout) v.getParent().getParent();
			View item_view = (View) v.getParent();
			Button button = (Button) item_view.findViewById(R.id.name);
			if ((Integer)button.getTag() == -1) {
				showMessage(R.string.setting_global_error_can_not_set_default,
						button.getContext());
			} else {
				for (int i=0, clen=linear.getChildCount(); i<clen; i++) {
					ImageView image = (ImageView) linear.getChildAt(i).findViewById(R.id.image);
					// Clicking the current default clears it and leaves no default; clicking any
					// other star makes it the only default and clears the rest.
					if (image.equals(v) && !image.getTag().equals(Boolean.TRUE)) {
						image.setTag(Boolean.TRUE);
						image.setImageResource(
								R.drawable.setting_global_screen_selector_default);
					} else {
						image.setTag(Boolean.FALSE);
						image.setImageResource(
								R.drawable.setting_global_screen_selector_default_unchecked);
					}
				}
			}
		}
	}
}
