package com.prisavik.android.app.quickcontact.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host fix: Robolectric's own TabActivity shadow hands out an empty TabHost, which the tab hosts'
 * setup() refuses. This shadow takes its place and lets the platform's TabActivity build its
 * TabHost from its layout.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
