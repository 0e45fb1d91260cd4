/*
 * Holds the launch and page helpers the other tests reuse, and checks where the launcher opens. It
 * opens on page 0 at first, then on the page it showed when it was last paused, and on the stored
 * default screen once one is set, which wins over the last page.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prisavik.android.app.quickcontact.host.Host;
import com.prisavik.android.app.quickcontact.setting.ActivitySettings;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.view.PagedContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher, its pages and the page it opens on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    static ActivityController<EntryPointActivity> launch(Intent intent) {
        ActivityController<EntryPointActivity> controller = Robolectric.buildActivity(EntryPointActivity.class, intent);
        controller.setup();
        // Runs main-looper work posted during setup for up to 100 ms, so the pages exist before a
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return controller;
    }

    static PagedContentView pages(EntryPointActivity activity) {
        // The PagedContentView is expected to be the first child of the content frame.
        return (PagedContentView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherShowsItsPagesAndKeepsTheLastOne() {
        ActivityController<EntryPointActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        PagedContentView pages = pages(controller.get());
        assertNotNull(pages);
        assertEquals(0, pages.getCurrentPage());
        // The launcher is expected to find four screen activities, one per page.
        assertEquals(4, EntryPointActivity.getScreenActivities(app).size());

        pages.scrollToPage(2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(2, pages.getCurrentPage());
        // Pausing is what stores the current page: after it, lastActivity in the "embed" profile
        // is 2.
        controller.pause();

        ActivitySettings saved = new ActivitySettings("embed");
        saved.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals(2, saved.lastActivity);
        // A new launch then opens on that remembered page.
        assertEquals(2, pages(launch(new Intent(Intent.ACTION_MAIN)).get()).getCurrentPage());

        // A default screen, when set, wins over the page shown last.
        AppUtils.getAppPreferencesEditor(app).putInt("embed.default.screen", 1).commit();
        assertEquals(1, pages(launch(new Intent(Intent.ACTION_MAIN)).get()).getCurrentPage());
    }
}
