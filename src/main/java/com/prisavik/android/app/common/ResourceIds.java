package com.prisavik.android.app.common;

import com.movester.quickcontact.R;

/**
 * The theme attribute table the screens read by index, and the styleables of the app's views.
 * By index: 0 window background, 8 matched-digit colour, 29/30 checked
 * and unchecked image, 34 list header, 40-43 page indicator (bar, cursor, dot, moving cursor),
 * 44-47 index bar (background idle/active, text colour idle/active).
 */
public final class ResourceIds {
    private static final int U = R.attr.qcUnused;

    public static final int[] attrs = {
        R.attr.qcWindowBackground, U, U, U, U, U, U, U, R.attr.qcHighlightColor, U,
        U, U, U, U, U, U, U, U, U, U,
        U, U, U, U, U, U, U, U, U, R.attr.qcCheckedImage,
        R.attr.qcUncheckedImage, U, U, U, R.attr.qcListHeader, U, U, U, U, U,
        R.attr.qcIndicatorBar, R.attr.qcIndicatorCursor, R.attr.qcIndicatorDot, R.attr.qcIndicatorCursorActive,
        R.attr.qcIndexBackground, R.attr.qcIndexBackgroundActive, R.attr.qcIndexTextColor, R.attr.qcIndexTextColorActive
    };

    /** Index 0 is the default image of ContactPhotoView. */
    public static final int[] contactPhotoView = R.styleable.ContactPhotoView;
}
