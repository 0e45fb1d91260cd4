/*
 * Hosts the chosen screens as embedded activities, one per page of a PagedContentView. onCreate
 * records the screen metrics, loads the "embed" ActivitySettings from the app preferences, watches
 * contacts and call log changes, builds the pages, and then lets onNewIntent choose the first
 * page. When a page's activity starts, its bridge takes the page's slot in pages and registers for
 * the keys it asks for. Results of the global settings screen are loaded back into the settings:
 * some changes are forwarded to every page, others rebuild all pages. Settings are saved on pause
 * and after each settings result.
 */
package com.prisavik.android.app.quickcontact;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.SettingActivity;
import com.prisavik.android.app.quickcontact.bridge.ActivityBridge;
import com.prisavik.android.app.quickcontact.bridge.ProfileBridge;
import com.prisavik.android.app.quickcontact.bridge.ProfileBridgeImpl;
import com.prisavik.android.app.quickcontact.bridge.ViewStateListener;
import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.setting.ActivitySettings;
import com.prisavik.android.app.quickcontact.setting.GlobalSettingUi;
import com.prisavik.android.app.quickcontact.setting.SettingChangeListener;
import com.prisavik.android.app.quickcontact.setting.SettingListenerRegistry;
import com.prisavik.android.app.quickcontact.setting.SettingObserverGroup;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;
import com.prisavik.android.app.quickcontact.view.ActivityPage;
import com.prisavik.android.app.quickcontact.view.PagedContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the chosen screens as pages the user swipes between, and is their host.
 * The pages get the "embed" profile from it, tell it to open the global settings, and hear from it
 * the setting and content changes.
 */
public class EntryPointActivity extends ActivityGroup implements ActivityBridge, ViewStateListener,
        SettingChangeListener {
    /** The action an activity declares to be offered as a page. */
    private static final String SCREEN_ACTION = "prisavik.action.embed.screen";

    /**
     * Launch actions that ask for one page; onNewIntent maps each one to a page index.
     */
    private static final String CONTACTS_ACTION = "com.prisavik.android.app.quickcontact.contactsAction";
    private static final String CALL_ACTION = "com.prisavik.android.app.quickcontact.callAction";
    private static final String STARRED_ACTION = "com.prisavik.android.app.quickcontact.starredAction";
    private static final String GROUP_ACTION = "com.prisavik.android.app.quickcontact.contactGroupAction";

    /**
     * Class names that pageOf compares with the component of each page intent.
     */
    private static final String CONTACTS_PAGE = "com.prisavik.android.app.quickcontact.activity.ContactListActivity";
    private static final String DIALER_PAGE = "com.prisavik.android.app.quickcontact.activity.DialerActivity";

    /**
     * onActivityResult ignores results under any other request code.
     */
    private static final int REQUEST_GLOBAL_SETTINGS = 1041;

    private ActivitySettings settings;
    private PagedContentView content;
    /**
     * screens[i] and pages[i] share their index; pages first holds the ActivityPage views and
     * later the bridges of their started activities.
     */
    private Intent[] screens;
    private ProfileBridge[] pages;
    private SettingListenerRegistry registry;
    private SettingObserverGroup observers;

    /** The activities of this and the other installed packages that can be shown as a page. */
    public static ArrayList<ActivityInfo> getScreenActivities(Context context) {
        Intent intent = new Intent(SCREEN_ACTION);
        // Filter matching needs every category of the intent, so only activities whose filter also
        // lists the default category are found.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        ArrayList<ActivityInfo> result = new ArrayList<ActivityInfo>();
        for (ResolveInfo info : found) {
            result.add(info.activityInfo);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Recorded in shared static fields before any page is built.
        AppCategory.screenSize[0] = metrics.widthPixels;
        AppCategory.screenSize[1] = metrics.heightPixels;
        AppCategory.density = metrics.density;

        settings = new ActivitySettings("embed");
        settings.loadFromPreferences(AppUtils.getAppPreferences(this));
        AppUtils.applyWindowSettings(this, settings);

        watchContent();

        buildPages();
        // The launch intent takes the same path as later intents, so the first page is chosen by
        // the same rules.
        onNewIntent(getIntent());
    }

    /** Contacts and call log changes go to the started pages that listen to them (501, 11). */
    private void watchContent() {
        registry = new SettingListenerRegistry();
        observers = new SettingObserverGroup(registry, new Handler(), this);
        observers.registerObservers(new android.net.Uri[] {ContactsContract.Contacts.CONTENT_URI,
                CallLog.Calls.CONTENT_URI}, new int[] {501, 11});
        // Added first, so the contacts cache is emptied before the pages reload.
        registry.addListener(501, this);
    }

    /** In the main app the host keeps the pages' contacts cache: a contacts change empties it. */
    @Override
    public final void onSettingChanged(int key, Object value) {
        clearContactsCache();
    }

    private void clearContactsCache() {
        CallCache cache = CallCache.peekInstance();
        if (cache != null) {
            cache.clearMaps();
        }
    }

    /** The default screen when one is set, else the page shown last. */
    private int startPage() {
        // Example: with 4 screens, defaultScreen 2 gives page 2, while defaultScreen -1 or 7 gives
        // lastActivity, which is not range-checked here.
        return settings.defaultScreen >= 0 && settings.defaultScreen < screens.length ? settings.defaultScreen
                : settings.lastActivity;
    }

    private void buildPages() {
        screens = settings.intents;
        // When no screens are saved, every discovered activity becomes a page, and the list goes
        // back into the settings so the next save stores it.
        if (screens.length == 0) {
            ArrayList<ActivityInfo> found = getScreenActivities(this);
            screens = new Intent[found.size()];
            for (int i = 0; i < screens.length; i++) {
                screens[i] = new Intent().setClassName(found.get(i).packageName, found.get(i).name);
            }
            settings.intents = screens;
        }
        pages = new ProfileBridge[screens.length];
        View[] views = new View[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // The page gets a copy of the intent, so screens[i] keeps its own.
            ActivityPage page = new ActivityPage(new Intent(screens[i]), this);
            pages[i] = page;
            views[i] = page;
        }
        content = new PagedContentView(views, this);
        // This activity takes the page changes and passes them on through applyLayout.
        content.setPageListener(this);
        setContentView(content);
    }

    private void rebuildPages() {
        // Tears down in order: page views, embedded activities, listeners, observers; the
        // observers are then set up again on the emptied registry before the new pages register
        // their keys.
        content.clear();
        getLocalActivityManager().removeAllActivities();
        registry.clear();
        observers.release();
        watchContent();
        AppUtils.applyWindowSettings(this, settings);
        buildPages();
        // After a rebuild the page shown follows startPage, not the page shown before.
        content.scrollToPage(startPage());
    }

    /**
     * Opens the page a launch action asks for, else the default screen, else the last one; the
     * global settings action keeps the page shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String action = intent.getAction();
        // -1 means no page was chosen; it falls back to startPage below.
        int page = -1;
        if (CONTACTS_ACTION.equals(action)) {
            page = pageOf(CONTACTS_PAGE, null);
        } else if (CALL_ACTION.equals(action)) {
            page = pageOf(DIALER_PAGE, null);
        } else if (STARRED_ACTION.equals(action)) {
            // For these two actions only the package is compared, since the class name passed is
            // null.
            page = pageOf(null, getString(R.string.package_starred));
        } else if (GROUP_ACTION.equals(action)) {
            page = pageOf(null, getString(R.string.package_group_exp));
            if (page == -1) {
                // The second group package is tried only when the first has no page.
                page = pageOf(null, getString(R.string.package_group_vert));
            }
        } else if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)
                || "com.android.phone.action.RECENT_CALLS".equals(action)) {
            // Because of setIntent above, getIntent later returns the intent with this extra.
            intent.putExtra("target", DIALER_PAGE);
            page = pageOf(DIALER_PAGE, null);
        } else if ("prisavik.action.global.setting".equals(action)) {
            // Stays on the page shown; a fresh launch has none yet (-1).
            page = content.getCurrentPage();
        }
        content.scrollToPage(page == -1 ? startPage() : page);
        if ("prisavik.action.global.setting".equals(action)) {
            // Opens the settings only after scrolling, so the page under them is already set.
            sendClose();
        }
    }

    /** The index of the page showing the class, or any class of the package; -1 when none. */
    private int pageOf(String className, String packageName) {
        for (int i = 0; i < screens.length; i++) {
            android.content.ComponentName component = screens[i].getComponent();
            // First match wins; a null argument never equals a name, so only the other one is
            // compared.
            if (component.getClassName().equals(className) || component.getPackageName().equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /** A page's activity has started: it hears the changes from now on. */
    public final void onPageActivityStarted(ActivityPage page, Activity activity) {
        // Every slot holding this page is replaced, not just the first.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == page) {
                // An activity without ProfileBridge is wrapped in ProfileBridgeImpl so every slot
                // answers the same calls.
                ProfileBridge bridge = activity instanceof ProfileBridge ? (ProfileBridge) activity
                        : new ProfileBridgeImpl(activity);
                pages[i] = bridge;
                int[] keys = bridge.getValues();
                // A null key list leaves the page out of all change notices.
                if (keys != null) {
                    for (int key : keys) {
                        registry.addListener(key, bridge);
                    }
                }
            }
        }
    }

    /** While a page holds the touch (the contact list's index bar), paging is locked. */
    public final void setFlag(boolean flag) {
        content.setTouchDisabled(flag);
    }

    @Override
    public final void applyLayout(int newPage, int oldPage, View newView, View oldView) {
        // Remembered so a launch without a default screen comes back here; it is stored by the
        // save in onPause.
        settings.lastActivity = newPage;
        // oldPage is negative when no page was shown before, for example on the first layout.
        if (oldPage >= 0) {
            pages[oldPage].setFlag(false);
        }
        // Only the page shown holds the flag true.
        pages[newPage].setFlag(true);
    }

    @Override
    public final Bundle fetchBundle() {
        Bundle bundle = new Bundle();
        // A snapshot of the settings as they are now; later changes to the settings do not touch
        // it.
        settings.saveToBundle(bundle);
        return bundle;
    }

    /** Opens the global settings of the "embed" profile. */
    @Override
    public final void sendClose() {
        Intent intent = new Intent(this, SettingActivity.class);
        // The settings screen gets the current values, the template class that builds its UI, and
        // the profile to edit.
        intent.putExtras(fetchBundle());
        intent.putExtra("templateClass", GlobalSettingUi.class.getCanonicalName());
        intent.putExtra("profile", "embed");
        startActivityForResult(intent, REQUEST_GLOBAL_SETTINGS);
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            // Fills the message's data with the current settings in place and reports it handled.
            case 1031:
                message.getData().putAll(fetchBundle());
                return true;
            case 1041:
                // Same result as the settings request: opens the global settings.
                sendClose();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or foreign results change nothing.
        if (requestCode != REQUEST_GLOBAL_SETTINGS || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        // Without a change list the returned extras are not loaded.
        int[] changes = extras.getIntArray("changes");
        if (changes == null) {
            return;
        }
        // Loaded before the changes are handled, so every bundle sent to the pages holds the new
        // values.
        settings.loadFromBundle(extras);
        boolean rebuild = false;
        for (int change : changes) {
            if (change == 1 || change == 2) {
                if (change == 1) {
                    // The cache is emptied before the pages hear of the change, so no page reloads
                    // from stale entries.
                    clearContactsCache();
                }
                Bundle bundle = fetchBundle();
                for (ProfileBridge page : pages) {
                    page.onSettingChanged(change, bundle);
                }
            } else if (change == 5) {
                AppUtils.setFullscreen(settings.fullScreen, this);
            } else if (change == 6 || change == 700) {
                // Only marked here, so the rebuild runs once after the loop even when both 6 and
                // 700 are listed.
                rebuild = true;
            }
        }
        // Stored before any rebuild, so the new values persist whether or not the pages are
        // rebuilt.
        saveProfile();
        if (rebuild) {
            rebuildPages();
        }
    }

    private void saveProfile() {
        android.content.SharedPreferences.Editor editor = AppUtils.getAppPreferencesEditor(this);
        settings.saveToEditor(editor);
        // commit writes synchronously and returns when the preferences are stored.
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the settings, including lastActivity, each time the screen leaves the foreground.
        saveProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers go before the registry is cleared, so no change notice reaches a cleared
        // registry.
        observers.release();
        registry.clear();
        content.clear();
        clearContactsCache();
        // There may be no photo manager yet, so it is released only when one exists.
        ContactPhotoManager photos = ContactPhotoManager.getInstance();
        if (photos != null) {
            photos.release();
        }
    }
}
