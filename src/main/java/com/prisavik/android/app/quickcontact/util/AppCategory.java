/*
 * Reads an app meta-data flag once and keeps the answer in a static field, beside static screen
 * size and density values that callers share.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppCategory {

	/**
	 * -1 means not read yet, 0 means the flag is absent or not "main", and 1 means it is "main".
	 */
	private static int categoryState= -1;

	/**
	 * Checks whether the application's PRISAVIK_CATEGORY meta-data is "main".
	 * The result is looked up once and cached.
	 */
	public static final boolean isMainCategory(Context context) {
		if (categoryState== -1) {
			// Set before the lookup, so a failed lookup is also cached as false and is never
			// retried.
			categoryState= 0;
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					if (ai.metaData != null) {
						Object obj = ai.metaData.get("PRISAVIK_CATEGORY");
						if (obj != null && "main".equals(obj)) {
							categoryState= 1;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (categoryState== 1);
	}


	public static final int[] screenSize = new int[2];
	public static float density = 1.0f;
	
}
