package com.prisavik.android.app.common;

import android.app.Activity;

/**
 * Stand-in for the analytics hooks the screens call as they are created, paused and resumed;
 * the analytics service is not part of this app, so nothing is recorded.
 */
public final class Tracker {
    public static void trackCreate(Activity activity) {
    }

    public static void trackPause(Activity activity) {
    }

    public static void trackResume(Activity activity) {
    }
}
