package com.prisavik.android.app.quickcontact.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix, with RealTabActivity: Robolectric's own TabHost and TabSpec shadows keep the tabs in
 * a list of their own and never start a tab's activity. These shadows take their place and let
 * the platform's TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The platform's TabSpec, likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
