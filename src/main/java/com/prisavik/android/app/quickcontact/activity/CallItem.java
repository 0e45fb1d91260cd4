/*
 * Plain holder for one call action row: the constructor sets the icon, title and intent, while
 * number and label stay null until assigned.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.Intent;

final class CallItem {
    public String number = null;
    public Intent intent = null;
    public String title = null;
    public String label = null;
    public int iconRes = -1;

    public CallItem(final int iconRes, final String title, final Intent intent) {
        this.iconRes = iconRes;
        this.title = title;
        this.intent = intent;
    }
}
