/*
 * View setters that write a value only when it differs from the current one and report whether
 * they wrote, plus scratch arrays and a builder kept in static fields.
 */
package com.prisavik.android.app.quickcontact.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class ViewUtils {

	/**
	 * These are static, so every caller shares the same list, builder and array contents.
	 */
	public static final ArrayList cachedList = new ArrayList<Object>(10);
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final StringBuilder sharedBuilder = new StringBuilder();
	private static String[] scratchStrings3 = new String[3];
	public static final String[] scratchStrings1 = new String[1];
	public static final String[] scratchStrings2 = new String[2];

	public static final boolean setVisibilityIfChanged(View view, int visibility) {
		boolean changed = true;
		if (view.getVisibility() == visibility) {
			changed = false;
		} else {
			view.setVisibility(visibility);
		}
		return changed;
	}

	/**
	 * Top padding is always forced to 0, so a view with top padding 5 and matching other sides
	 * still counts as changed and gets 0.
	 */
	public static final boolean setPaddingIfChanged(View view, int left, int right,
			int bottom) {
		boolean changed;
		if ((view.getPaddingLeft() != left)) {
			changed = true;
		} else if (view.getPaddingTop() != 0) {
			changed = true;
		} else if (view.getPaddingRight() != right) {
			changed = true;
		} else if (view.getPaddingBottom() != bottom) {
			changed = true;
		} else {
			changed = false;
		}
		if (changed) {
			view.setPadding(left, 0, right, bottom);
		}
		return changed;
	}

	/**
	 * Size is in SP units; a size of 14 at a scaled density of 2.0 is compared with 28 pixels.
	 */
	public static final boolean setTextSizeIfChanged(TextView view, int size) {
		boolean changed = true;
		// getTextSize gives pixels, so the size is scaled as setTextSize scales it.
		if (view.getTextSize() == TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, view.getResources().getDisplayMetrics())) {
			changed = false;
		} else {
			view.setTextSize(((float) size));
		}
		return changed;
	}
}
