/*
 * Runs the launcher's surrounding jobs end to end under Robolectric: the home-screen widget
 * buttons, the about page, the options menus, and the global and local settings screens. Most
 * tests launch EntryPointActivity with StartTest.launch, take the SettingActivity intent the host
 * starts, build that screen from the intent, change its controls and press OK. Robolectric does
 * not pass a result back by itself, so each test hands the screen's result to the host with
 * receiveResult or deliverResult. Only after that does it read the stored "embed" ActivitySettings
 * from the app preferences or inspect the rebuilt pages.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.DeskWidget;
import com.prisavik.android.app.quickcontact.activity.PluginListActivity;
import com.prisavik.android.app.quickcontact.activity.SettingActivity;
import com.prisavik.android.app.quickcontact.host.Host;
import com.prisavik.android.app.quickcontact.setting.ActivitySettings;
import com.prisavik.android.app.quickcontact.util.AppUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The widget, the options menu, the about page and the global settings, run from the start. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    /** The about page, shown as the launcher's fourth page. */
    private static Activity openAboutPage() {
        // Page indexes start at 0, so 3 is the fourth page; the returned activity has the launcher
        // as its parent, which the menu test relies on.
        return Fixtures.openPage(PluginListActivity.class, 3);
    }

    /** The global settings screen the host opens for its pages. */
    private static SettingActivity openGlobalSettings(EntryPointActivity host) {
        // After sendClose the host is expected to have started SettingActivity; that intent is
        // taken from the host's shadow and turned into a live, set-up screen whose getIntent()
        // later serves as the request for receiveResult.
        host.sendClose();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private int pageOpenedBy(int button) {
        // Adds a DeskWidget instance through the shadow widget manager and clicks one of its
        // buttons. The click must start EntryPointActivity, which is then launched, and the page
        // it opens on is returned.
        ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(DeskWidget.class, R.layout.desk_widget);
        widgets.getViewFor(id).findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryPointActivity.class.getName(), intent.getComponent().getClassName());
        return StartTest.pages(StartTest.launch(intent).get()).getCurrentPage();
    }

    @Test
    public void widgetButtonsOpenTheirPages() {
        // The dialer button opens page 1 and the contacts button opens page 0.
        assertEquals(1, pageOpenedBy(R.id.button_dialer));
        assertEquals(0, pageOpenedBy(R.id.button_contacts));
        // No favourites or groups plugin is among the pages: the default page opens.
        assertEquals(0, pageOpenedBy(R.id.button_favorite));
        assertEquals(0, pageOpenedBy(R.id.button_group));
    }

    @Test
    public void aboutPageListsTheOtherPluginsAndItsMenuOpensGlobalSettings() {
        Activity about = openAboutPage();
        assertNotNull(about);
        ListView list = about.findViewById(R.id.list);
        // Four plugins besides this app, plus the header and footer rows.
        assertEquals(6, list.getAdapter().getCount());

        // Item 0 of the about page's options menu grid is expected to start the global settings
        // through the parent launcher, not through the page itself.
        GridView grid = Fixtures.openOptionsMenu(about);
        grid.getChildAt(0).performClick();

        Intent settings = shadowOf(about.getParent()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Here the profile extra is "embed" without a dot, unlike the "embed." that
        // AppUtils.startActivityWithProfile puts in its extra.
        assertEquals("embed", settings.getStringExtra("profile"));
    }

    @Test
    public void globalSettingsChangedReachTheStoredProfile() {
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        SettingActivity screen = openGlobalSettings(host);
        // Kept before OK is pressed because receiveResult pairs the result with the intent that
        // requested it.
        Intent request = screen.getIntent();
        ((SeekBar) screen.findViewById(R.id.seekbar_text_size)).setProgress(8);
        CheckBox fullScreen = screen.findViewById(R.id.check_full_screen);
        // Flipped from whatever the screen showed, so a change is stored whichever way the default
        // points.
        fullScreen.setChecked(!fullScreen.isChecked());
        screen.findViewById(R.id.button_ok).performClick();

        // OK sets RESULT_OK on the screen; the stored profile is read only after that result has
        // been passed to the host.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ActivitySettings stored = new ActivitySettings("embed");
        stored.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals(20, stored.textSize);
        assertEquals(fullScreen.isChecked(), stored.fullScreen);
    }

    @Test
    public void screenListRefusesADuplicateScreen() {
        SettingActivity screen = openGlobalSettings(StartTest.launch(new Intent(Intent.ACTION_MAIN)).get());
        android.view.ViewGroup rows = screen.findViewById(R.id.screen_select);
        // Six rows: the four screens the launcher found, then two unused slots, as the screen list
        // test below checks.
        assertEquals(6, rows.getChildCount());

        // Rows 0 and 1 both take entry 0 of their chooser, so the second pick names a screen that
        // row 0 already holds, and the duplicate message is shown.
        for (int row = 0; row < 2; row++) {
            rows.getChildAt(row).findViewById(R.id.name).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals(app.getString(R.string.setting_global_error_duplicate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aboutPageRateAndFeedbackSayWhenNothingAnswers() {
        Activity about = openAboutPage();

        about.findViewById(R.id.msg).performClick();
        assertEquals(app.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.email).performClick();
        assertEquals(app.getString(R.string.no_email_client_configured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsUntickedInGlobalSettingsAreHiddenWhenConfirmed() {
        // Kept to read the group's group_visible flag, which is expected to be 0 once the group
        // has been unticked and the screen confirmed.
        android.net.Uri groupUri = android.content.ContentUris.withAppendedId(
                android.provider.ContactsContract.Groups.CONTENT_URI, Fixtures.addGroup(app, "Friends"));

        SettingActivity screen = openGlobalSettings(StartTest.launch(new Intent(Intent.ACTION_MAIN)).get());
        ((CheckBox) screen.findViewById(R.id.check_display_contact_in_group)).setChecked(true);
        screen.findViewById(R.id.button_group).performClick();
        // Entry 0 is the account's contacts in no group, entry 1 the group.
        android.app.AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // populateItems lays out the dialog's list items so that clickOnItem has a view to click.
        shadowOf(groups.getListView()).populateItems();
        shadowOf(groups).clickOnItem(1);
        screen.findViewById(R.id.button_ok).performClick();

        try (android.database.Cursor cursor = app.getContentResolver().query(groupUri,
                new String[] {"group_visible"}, null, null, null)) {
            // The group row exists, so moveToFirst succeeds and column 0 is the group_visible
            // asked for in the projection.
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void screenListShowsThePagesTheLauncherFoundAndOneBecomesTheDefault() {
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        SettingActivity screen = openGlobalSettings(host);
        Intent request = screen.getIntent();
        android.view.ViewGroup rows = screen.findViewById(R.id.screen_select);
        // Rows 0 to 3 carry the labels of the launcher's screens in the order getScreenActivities
        // returns them, and rows 4 and 5 show comp_not_used.
        java.util.List<android.content.pm.ActivityInfo> found = EntryPointActivity.getScreenActivities(app);
        for (int row = 0; row < 6; row++) {
            CharSequence name = ((android.widget.Button) rows.getChildAt(row).findViewById(R.id.name)).getText();
            assertEquals(row < 4 ? found.get(row).loadLabel(app.getPackageManager()).toString()
                    : app.getString(R.string.comp_not_used), name.toString());
        }

        // Clicking row 1's image marks that screen as the default. After OK the stored
        // defaultScreen is 1, and intents holds 4 entries, one per used row, not 6.
        rows.getChildAt(1).findViewById(R.id.image).performClick();
        screen.findViewById(R.id.button_ok).performClick();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ActivitySettings stored = new ActivitySettings("embed");
        stored.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals(1, stored.defaultScreen);
        assertEquals(4, stored.intents.length);
    }

    @Test
    public void recentCallsMenuHasNoLocalSettingsAndItsGlobalSettingsKeepThePage() {
        // Default screen 1 is stored before the launch under a key beginning with the dotted
        // "embed." prefix.
        AppUtils.getAppPreferencesEditor(app).putInt("embed.default.screen", 1).commit();
        org.robolectric.android.controller.ActivityController<EntryPointActivity> controller =
                StartTest.launch(new Intent("prisavik.action.global.setting"));
        EntryPointActivity host = controller.get();
        // A fresh launch with the action opens on the default screen, under the settings.
        assertEquals(1, StartTest.pages(host).getCurrentPage());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Page 2 is where MyRecentCallActivity runs; settle lets it be created before it is looked
        // up by class name.
        StartTest.pages(host).scrollToPage(2);
        Fixtures.settle();
        Activity page = host.getLocalActivityManager()
                .getActivity(com.prisavik.android.app.quickcontact.activity.MyRecentCallActivity.class.getName());
        GridView grid = Fixtures.openOptionsMenu(page);
        // Each menu cell's tag is the string resource id of its item, so the list compares the
        // items in order; dialog_setting_local is not among the five.
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add(grid.getChildAt(i).getTag());
        }
        assertEquals(java.util.Arrays.<Object>asList(R.string.call_blacklist_detail, R.string.ip_call,
                R.string.multiselection_delete_calllogs, R.string.setting_title_global, R.string.calllog_memo), items);

        // Choosing global settings from the page starts an intent through the host. Feeding that
        // intent back with newIntent delivers it to the running host, which must keep page 2
        // rather than jump to the default page 1, and must open SettingActivity.
        Fixtures.optionsMenu(page, R.string.setting_title_global);
        controller.newIntent(shadowOf(host).getNextStartedActivity());
        Fixtures.settle();
        assertEquals(2, StartTest.pages(host).getCurrentPage());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenListRefusesAnEmptyDefaultAndNoScreenAtAll() {
        SettingActivity screen = openGlobalSettings(StartTest.launch(new Intent(Intent.ACTION_MAIN)).get());
        android.view.ViewGroup rows = screen.findViewById(R.id.screen_select);
        // Row 5 is an unused slot, so making it the default is refused with a message.
        rows.getChildAt(5).findViewById(R.id.image).performClick();
        assertEquals(app.getString(R.string.setting_global_error_can_not_set_default),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Each of the four used rows takes the last entry of its chooser; once no row holds a
        // screen, the none-selected message is expected.
        for (int row = 0; row < 4; row++) {
            rows.getChildAt(row).findViewById(R.id.name).performClick();
            android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(choice).clickOnItem(choice.getListView().getAdapter().getCount() - 1);
        }
        assertEquals(app.getString(R.string.setting_global_error_none_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void globalSettingsReachThePages() {
        Fixtures.start();
        // Bob has a number and Nobody has none; the contacts page starts with an adapter count of
        // 2.
        Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.addContact(app, "Nobody");
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        Fixtures.settle();
        android.widget.ListView list = host.getLocalActivityManager()
                .getActivity(com.prisavik.android.app.quickcontact.activity.ContactListActivity.class.getName())
                .findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        SettingActivity screen = openGlobalSettings(host);
        Intent request = screen.getIntent();
        ((CheckBox) screen.findViewById(R.id.check_display_contact_with_phone_only)).setChecked(false);
        ((android.widget.RadioButton) screen.findViewById(R.id.radio_theme_1)).setChecked(true);
        screen.findViewById(R.id.button_ok).performClick();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Fixtures.settle();
        // The theme rebuilt the pages: the new contacts page lists the contact without a number too.
        Activity contacts = host.getLocalActivityManager()
                .getActivity(com.prisavik.android.app.quickcontact.activity.ContactListActivity.class.getName());
        list = contacts.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        ActivitySettings stored = new ActivitySettings("embed");
        stored.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals(1, stored.keyTheme);
    }

    /** Opens a page's local settings from its menu, changes them with the given step and confirms. */
    private static void changeLocalSettings(Activity page, java.util.function.Consumer<SettingActivity> change)
            throws Exception {
        // Local settings are requested through the page's parent launcher, and the change step
        // runs on the live screen before OK is pressed.
        Fixtures.optionsMenu(page, R.string.dialog_setting_local);
        Intent request = shadowOf(page.getParent()).getNextStartedActivity();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        change.accept(screen);
        screen.findViewById(R.id.button_ok).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Element 0 of the result's changes array is expected to be 600, the same id the listener
        // registry test uses.
        assertEquals(600, result.getIntArrayExtra("changes")[0]);
        // The result goes back with request code 10001 to the page found by its class name inside
        // the launcher; settle then lets the page apply it.
        Fixtures.deliverResult(page.getParent(), page.getClass().getName(), 10001, result);
        Fixtures.settle();
    }

    @Test
    public void localSettingsOfTheDialerAndTheContactListApplyToTheirPages() throws Exception {
        Fixtures.start();
        // Two contacts with numbers and only Bob starred: with the favourites display, the dialer
        // list holds just 1 entry.
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.addContact(app, "Eve", "5550002");
        com.prisavik.android.app.quickcontact.util.ContactActions.setStarred(true, bob, app);
        Activity dialer = Fixtures.openPage(com.prisavik.android.app.quickcontact.activity.DialerActivity.class, 1);
        changeLocalSettings(dialer, screen -> ((android.widget.RadioButton) screen.findViewById(R.id.radio_display_favorite)).setChecked(true));
        assertEquals(1, ((android.widget.ListView) dialer.findViewById(R.id.list)).getAdapter().getCount());

        EntryPointActivity host = (EntryPointActivity) dialer.getParent();
        StartTest.pages(host).scrollToPage(0);
        Fixtures.settle();
        Activity contacts = host.getLocalActivityManager()
                .getActivity(com.prisavik.android.app.quickcontact.activity.ContactListActivity.class.getName());
        // The line1 view is present under the default keyboard setting and gone once the keyboard
        // is set to none.
        assertNotNull(contacts.findViewById(R.id.line1));
        changeLocalSettings(contacts, screen -> ((android.widget.RadioButton) screen.findViewById(R.id.radio_keyboard_setting_no)).setChecked(true));
        assertEquals(null, contacts.findViewById(R.id.line1));
    }

    @Test
    public void languageAndSortOrderReachTheContactList() {
        Fixtures.start();
        Fixtures.addContact(app, "张三", "5550001");
        Fixtures.addContact(app, "Bob", "5550002");
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        Fixtures.settle();
        SettingActivity screen = openGlobalSettings(host);
        Intent request = screen.getIntent();
        screen.findViewById(R.id.langauge).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // zh
        ((android.widget.RadioButton) screen.findViewById(R.id.radio_sort_last_name)).setChecked(true);
        screen.findViewById(R.id.button_ok).performClick();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Fixtures.settle();

        ActivitySettings stored = new ActivitySettings("embed");
        stored.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals("zh", stored.getLanguage());
        assertEquals(1, stored.sortingField);
        // With Chinese, 张三 sorts by its pinyin under Z, after Bob.
        android.widget.ListView list = host.getLocalActivityManager()
                .getActivity(com.prisavik.android.app.quickcontact.activity.ContactListActivity.class.getName())
                .findViewById(R.id.list);
        android.widget.TextView lastHeader = (android.widget.TextView) list.getAdapter().getView(2, null, list);
        assertEquals("Z", lastHeader.getText().toString());
    }
}
