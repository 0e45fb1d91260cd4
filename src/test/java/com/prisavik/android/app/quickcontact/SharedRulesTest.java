/*
 * Checks the pieces every screen shares: a SettingsBase profile handed to a started screen through
 * an intent extra and kept in the app preferences under its prefix, the setting listener registry,
 * the contact name lookup, and two of the app's own content tables. changedSettings builds one
 * profile and assertSame compares profiles field by field, so both profile tests use the same
 * notion of equality.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;


import com.prisavik.android.app.quickcontact.activity.SecondLevelActivity;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.IpContract;
import com.prisavik.android.app.quickcontact.host.Host;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;
import com.prisavik.android.app.quickcontact.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The settings every screen starts from, and the app's own tables. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /**
     * Set in the field initializer, so the new instance JUnit makes for each test method also gets
     * a fresh Application before the test runs.
     */
    private final Application app = Host.setUp();

    /**
     * Several values here differ from what an unsaved profile reads back in the preferences test
     * (textSize 14, fullScreen true, language "default"), so a field dropped on the way fails the
     * comparison instead of passing by matching its default.
     */
    private static SettingsBase changedSettings(String prefix) {
        SettingsBase settings = new SettingsBase(prefix);
        settings.textSize = 20;
        settings.fullScreen = false;
        settings.useGroup = true;
        settings.sortingField = 1;
        settings.keyTheme = 2;
        settings.locationPopupEnabled = 1;
        settings.setLanguage("zh");
        return settings;
    }

    /**
     * Named like JUnit's assertSame but compares eight fields one by one, so two distinct objects
     * with equal settings pass.
     */
    private static void assertSame(SettingsBase expected, SettingsBase actual) {
        assertEquals(expected.prefix, actual.prefix);
        assertEquals(expected.textSize, actual.textSize);
        assertEquals(expected.fullScreen, actual.fullScreen);
        assertEquals(expected.useGroup, actual.useGroup);
        assertEquals(expected.sortingField, actual.sortingField);
        assertEquals(expected.keyTheme, actual.keyTheme);
        assertEquals(expected.locationPopupEnabled, actual.locationPopupEnabled);
        assertEquals(expected.getLanguage(), actual.getLanguage());
    }

    @Test
    public void profileTravelsWithTheScreenItStarts() {
        SettingsBase settings = changedSettings("embed");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startActivityWithProfile(caller, SecondLevelActivity.class, settings);

        Intent started = shadowOf(caller).getNextStartedActivity();
        // The extra holds the prefix with a trailing dot, "embed.", although the profile was built
        // from "embed".
        assertEquals("embed.", started.getStringExtra("profile"));
        // profileFromIntent must give back a profile equal to the one sent in all eight compared
        // fields.
        assertSame(settings, AppUtils.profileFromIntent(started));
    }

    @Test(expected = RuntimeException.class)
    public void screenWithoutProfileIsRefused() {
        // An intent without a profile extra must end in a RuntimeException, or a subclass of it,
        // rather than in a default profile.
        AppUtils.profileFromIntent(new Intent());
    }

    @Test
    public void profileIsKeptInPreferencesUnderItsPrefix() {
        SettingsBase settings = changedSettings("embed");
        android.content.SharedPreferences.Editor editor = AppUtils.getAppPreferencesEditor(app);
        settings.saveToEditor(editor);
        // commit writes synchronously, so the values are in the preferences before they are loaded
        // back below.
        editor.commit();

        // Saved with "embed" but loaded with "embed.": assertSame also compares the prefix fields,
        // so both spellings are expected to end with the same prefix and reach the same entries.
        SettingsBase loaded = new SettingsBase("embed.");
        loaded.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertSame(settings, loaded);

        // A prefix nothing was saved under reads the defaults, which also shows that saving
        // "embed" wrote no key this profile reads.
        SettingsBase other = new SettingsBase("dialer");
        other.loadFromPreferences(AppUtils.getAppPreferences(app));
        assertEquals(14, other.textSize);
        assertTrue(other.fullScreen);
        assertEquals("default", other.getLanguage());
    }

    @Test
    public void removedSettingListenerHearsNoMoreChangesWhileTheOthersStill() {
        StringBuilder heard = new StringBuilder();
        com.prisavik.android.app.quickcontact.setting.SettingChangeListener first = (id, data) -> heard.append("first ");
        com.prisavik.android.app.quickcontact.setting.SettingListenerRegistry registry =
                new com.prisavik.android.app.quickcontact.setting.SettingListenerRegistry();
        registry.addListener(600, first);
        registry.addListener(600, (id, data) -> heard.append("second "));
        registry.removeListener(first);
        registry.notifyListeners(600, null);
        registry.addListener(600, first);
        registry.notifyListeners(600, null);
        // Trace: the first notify reaches only the second listener, because first was removed;
        // first is then added again, and the second notify reaches second and then first, so
        // listeners run in the order they were added and a re-added one goes last.
        assertEquals("second second first ", heard.toString());
    }

    @Test
    public void nameOfAContactThatIsGoneIsNone() {
        // No contact was added in this test, so id 4321 names no contact and the name is expected
        // to be null rather than an empty string or an exception.
        org.junit.Assert.assertNull(com.prisavik.android.app.quickcontact.util.ContactActions.getContactName(4321, app));
    }

    @Test
    public void appTablesStoreAndReadRows() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(IpContract.NUMBER, "17951");
        values.put(IpContract.SELECTED, 1);
        // insert returns the uri of the new row, which the query below reads back directly.
        Uri row = resolver.insert(IpContract.CONTENT_URI, values);
        assertNotNull(row);

        // Cursor columns follow the projection order, so index 0 is NUMBER and index 1 is
        // SELECTED; try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = resolver.query(row, new String[] {IpContract.NUMBER, IpContract.SELECTED}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("17951", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
        }

        values = new ContentValues();
        values.put(BlacklistColumns.COLUMN_NUMBER, "5550100");
        resolver.insert(BlacklistColumns.CONTENT_URI, values);
        // Exactly one row matches the number, so the delete count is 1, and the query after it
        // finds the blacklist table empty, so no other row was in it during this test.
        assertEquals(1, resolver.delete(BlacklistColumns.CONTENT_URI, BlacklistColumns.COLUMN_NUMBER + "=?", new String[] {"5550100"}));
        try (Cursor cursor = resolver.query(BlacklistColumns.CONTENT_URI, null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
