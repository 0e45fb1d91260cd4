/*
 * Drives the dialer page under Robolectric. Each test seeds contacts, call log rows or preferences
 * into the host set up by Fixtures.start, opens the launcher on the dialer page, and then presses
 * pad keys, clicks rows or dialog items. It then checks the list text, the input field or the
 * intents started. Typing goes through type, which clicks pad buttons found by resource name and
 * then settles the worker threads. List content is read back through rows and marked, which render
 * each row as name/number with the highlighted span in brackets. Some tests build
 * FastDialActivity, IPSettingActivity or CallDetailActivity directly from an intent.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.CallDetailActivity;
import com.prisavik.android.app.quickcontact.activity.DialerActivity;
import com.prisavik.android.app.quickcontact.activity.FastDialActivity;
import com.prisavik.android.app.quickcontact.activity.IPSettingActivity;
import com.prisavik.android.app.quickcontact.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialer page and its screens, run from the start on contacts and calls put into the host. */
@RunWith(RobolectricTestRunner.class)
public class DialerJobsTest {
    /**
     * Assigned fresh in setUp for each test, and used as the Context for seeding rows and for
     * reading preferences, strings and system services.
     */
    private Application app;

    /**
     * Runs before each test so the host starts over and the static contacts cache is emptied;
     * without that, contacts added by an earlier test would appear in this one's lists.
     */
    @Before
    public void setUp() {
        app = Fixtures.start();
    }

    /**
     * Index 1 is the launcher page holding DialerActivity. Fixtures.openPage scrolls there,
     * settles and returns the embedded child from the host's LocalActivityManager, not the
     * launcher itself.
     */
    private static Activity openDialer() {
        return Fixtures.openPage(DialerActivity.class, 1);
    }

    /** Presses the pad keys for the digits, then lets the search run. */
    private static void type(Activity dialer, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character maps to a button id by name: '*' to dialer_digit_star, '#' to
            // dialer_digit_pd, and any other character to dialer_digit_ plus itself, so only 0-9,
            // '*' and '#' resolve to a button.
            String id = c == '*' ? "dialer_digit_star" : c == '#' ? "dialer_digit_pd" : "dialer_digit_" + c;
            dialer.findViewById(dialer.getResources().getIdentifier(id, "id", dialer.getPackageName())).performClick();
        }
        // Settling once after all the keys lets the search finish on its worker thread and post to
        // the main thread before rows or an assertion reads the list.
        Fixtures.settle();
    }

    /** Each row as "name/number", the highlighted part in brackets. */
    private static String rows(Activity dialer) {
        // Each row is built fresh with getView(i, null, list), so the text reflects the adapter's
        // current data rather than any views already on screen.
        ListView list = dialer.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Every row ends in '|', so an empty adapter gives "". A call row with no name gives e.g.
        // "5550001/|": the name view holds the number and the number view is empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.append(marked((TextView) row.findViewById(R.id.major_text))).append('/')
                    .append(marked((TextView) row.findViewById(R.id.number))).append('|');
        }
        return out.toString();
    }

    /**
     * Brackets only the first ForegroundColorSpan found; text that is not Spanned, or that has no
     * such span, comes back unchanged.
     */
    private static String marked(TextView view) {
        CharSequence text = view.getText();
        if (!(text instanceof Spanned)) {
            return text.toString();
        }
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        if (spans.length == 0) {
            return text.toString();
        }
        int start = spanned.getSpanStart(spans[0]);
        int end = spanned.getSpanEnd(spans[0]);
        // subSequence ends are exclusive, so "7770262" with a span from 4 to 7 gives "7770[262]".
        return text.subSequence(0, start) + "[" + text.subSequence(start, end) + "]" + text.subSequence(end, text.length());
    }

    /**
     * "262" spells B-o-b on the standard keypad letters, so Bob's name part is bracketed. Alice
     * and the unnamed call match on the trailing digits of their numbers. The expected string also
     * fixes the order: contacts first, then the call.
     */
    @Test
    public void typedDigitsListContactsByNameNumberAndCalls() {
        Fixtures.addContact(app, "Bob Smith", "5550001");
        Fixtures.addContact(app, "Alice", "7770262");
        Fixtures.addCall(app, "8889262", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        type(dialer, "262");
        assertEquals("[Bob] Smith/5550001|Alice/7770[262]|8889[262]/|", rows(dialer));
    }

    /**
     * In "2262000" the first '2' starts a match that breaks at the second '2' against '6'. The
     * match must restart at index 1, giving "2[262]000".
     */
    @Test
    public void numberMatchesAfterAPartialMatchThatBrokeOff() {
        Fixtures.addCall(app, "2262000", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        type(dialer, "262");
        assertEquals("2[262]000/|", rows(dialer));
    }

    /**
     * With the language preference set to "zh", Chinese names are matched through their pinyin
     * initials on the keypad, and "97" keeps only the first contact. Typing "0" makes the input
     * "970", which matches nothing, and the list must then empty rather than keep the old rows.
     */
    @Test
    public void pinyinSearchMatchesChineseNamesAndANonMatchEmptiesTheList() {
        AppUtils.getAppPreferencesEditor(app).putString("embed.lan.setting", "zh").commit();
        Fixtures.addContact(app, "张三", "5550001");
        Fixtures.addContact(app, "李四", "5550002");
        Activity dialer = openDialer();
        type(dialer, "97");
        assertEquals("[张三]/5550001|", rows(dialer));
        type(dialer, "0");
        assertEquals("", rows(dialer));
    }

    /**
     * The contact and the call share a number, so the call row shows the contact's name. Both rows
     * must still bracket "0262", which starts at offset 3 of "7770262".
     */
    @Test
    public void callMatchedOnItsNumberKeepsItsHighlightOnceItsNameIsKnown() {
        Fixtures.addContact(app, "Al", "7770262");
        Fixtures.addCall(app, "7770262", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        type(dialer, "0262");
        assertEquals("Al/777[0262]|Al/777[0262]|", rows(dialer));
    }

    /**
     * With no input, calls are grouped by number: 5550001 has two calls but one row. The expected
     * order matches newest call first, since 5550001's latest call is at 3000 and 5550002's at
     * 2000.
     */
    @Test
    public void emptyInputShowsRecentCallsGroupedAndAGroupListsItsCalls() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Fixtures.addCall(app, "5550002", CallLog.Calls.MISSED_TYPE, 2000L);
        Fixtures.addCall(app, "5550001", CallLog.Calls.OUTGOING_TYPE, 3000L);
        Activity dialer = openDialer();
        assertEquals("5550001/|5550002/|", rows(dialer));
        ListView list = dialer.findViewById(R.id.list);
        // Clicking the first group swaps the list to that number's two calls. The KeyEvent(1, 4)
        // that follows is ACTION_UP with KEYCODE_BACK, and it must bring back the grouped list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Fixtures.settle();
        assertEquals("5550001/|5550001/|", rows(dialer));
        dialer.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(1, 4));
        Fixtures.settle();
        assertEquals("5550001/|5550002/|", rows(dialer));
    }

    /**
     * Every logged call gets an empty CACHED_NAME. Opening the group at position 1 must then list
     * a single row, for 5550001.
     */
    @Test
    public void groupOfCallsLoggedWithAnEmptyNameListsOnlyItsNumber() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Fixtures.addCall(app, "5550002", CallLog.Calls.MISSED_TYPE, 2000L);
        android.content.ContentValues unnamed = new android.content.ContentValues();
        unnamed.put(CallLog.Calls.CACHED_NAME, "");
        app.getContentResolver().update(CallLog.Calls.CONTENT_URI, unnamed, null, null);
        Activity dialer = openDialer();
        ListView list = dialer.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Fixtures.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(dialer).contains("5550001"));
    }

    /**
     * Uses a number that LocationTest resolves with PhoneLocationLookup, so the row's location
     * view must show that same place.
     */
    @Test
    public void rowsShowTheLocationOfTheirNumbers() {
        Fixtures.addCall(app, "13912345678", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        ListView list = dialer.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Guangzhou", ((TextView) row.findViewById(R.id.location)).getText().toString());
    }

    /**
     * Display mode 4 under embed.dial.init.disp lists starred contacts when the input is empty.
     * Only Bob is starred, so Eve must not appear.
     */
    @Test
    public void emptyInputShowsFavouritesWhenChosen() {
        AppUtils.getAppPreferencesEditor(app).putInt("embed.dial.init.disp", 4).commit();
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.addContact(app, "Eve", "5550002");
        com.prisavik.android.app.quickcontact.util.ContactActions.setStarred(true, bob, app);
        assertEquals("Bob/5550001|", rows(openDialer()));
    }

    /**
     * Dial with an empty input fills the input with the logged number. The text may be formatted,
     * so non-digits are stripped before comparing.
     */
    @Test
    public void padEntersDeletesDialsAndSends() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        EditText input = dialer.findViewById(R.id.dialer_edittext_input);
        dialer.findViewById(R.id.dialer_dial).performClick();
        assertEquals("5550001", input.getText().toString().replaceAll("\\D", ""));
        // A long press on delete clears the whole input, not just one character.
        dialer.findViewById(R.id.dialer_button_delete).performLongClick();
        assertEquals("", input.getText().toString());

        // A long press on 0 enters '+'. Then "12" and one delete leave "+1".
        dialer.findViewById(R.id.dialer_digit_0).performLongClick();
        type(dialer, "12");
        dialer.findViewById(R.id.dialer_button_delete).performClick();
        assertEquals("+1", input.getText().toString());
        // SMS and add-contact only start intents and leave the input as it is, so the dial after
        // them still sees "+1".
        dialer.findViewById(R.id.dialer_sms).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(dialer).getNextStartedActivity().getAction());
        dialer.findViewById(R.id.dialer_add_contact).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(dialer).getNextStartedActivity().getAction());
        // Dial with text in the input starts ACTION_CALL with exactly that text and then empties
        // the input.
        dialer.findViewById(R.id.dialer_dial).performClick();
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+1", call.getData().getSchemeSpecificPart());
        assertEquals("", input.getText().toString());

        // The toggle changes the pad's layout height; only the change is checked, not its
        // direction.
        int open = dialer.findViewById(R.id.dialer_pad).getLayoutParams().height;
        dialer.findViewById(R.id.dialer_button_toggle).performClick();
        assertTrue(open != dialer.findViewById(R.id.dialer_pad).getLayoutParams().height);
    }

    /**
     * Item 1 of the row's long-press menu calls through an IP prefix. With no prefix row selected,
     * it shows a message asking to set one first. After a row with selected=1 is inserted, the
     * same item joins prefix and number: 17951 + 5550001.
     */
    @Test
    public void rowMenuCallsWithTheSelectedIpPrefixOrOffersToSetOne() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity dialer = openDialer();
        ListView list = dialer.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // call with IP
        assertEquals(app.getString(R.string.ip_call_set_first),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        android.content.ContentValues ip = new android.content.ContentValues();
        ip.put("number", "17951");
        ip.put("selected", 1);
        app.getContentResolver().insert(com.prisavik.android.app.quickcontact.common.IpContract.CONTENT_URI, ip);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:179515550001", shadowOf(dialer).getNextStartedActivity().getDataString());
    }

    /**
     * A long press on a key with nothing stored opens a chooser, and item 0 starts the contact
     * picker from the launcher. The result must therefore come back through the launcher's
     * routing, with the page's id and request code 1199. After that, the key dials the stored
     * number. On key 3, item 1 stores voicemail, and the next long press shows the no_voice_mail
     * toast here.
     */
    @Test
    public void fastDialKeyWithNoNumberLetsTheUserPickOneThenCallsIt() throws Exception {
        Fixtures.addContact(app, "Bob", "5550001");
        Activity dialer = openDialer();
        dialer.findViewById(R.id.dialer_digit_2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(dialer.getParent()).getNextStartedActivity();
        assertEquals("prisavik.action.pick.contact", pick.getAction());
        Fixtures.deliverResult(dialer.getParent(), DialerActivity.class.getName(), 1199,
                new Intent().putExtra("number", "5550001"));

        dialer.findViewById(R.id.dialer_digit_2).performLongClick();
        assertEquals("tel:5550001", shadowOf(dialer).getNextStartedActivity().getDataString());

        dialer.findViewById(R.id.dialer_digit_3).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // voicemail
        dialer.findViewById(R.id.dialer_digit_3).performLongClick();
        assertEquals(app.getString(R.string.no_voice_mail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds DialerActivity alone and recreates it between starting the pick and receiving its
     * result. The chosen key must outlive the recreation, so the number lands under "4".
     */
    @Test
    public void fastDialKeyPickedForKeepsItsKeyWhenTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<DialerActivity> controller =
                Robolectric.buildActivity(DialerActivity.class, new Intent(app, DialerActivity.class)).setup();
        controller.get().findViewById(R.id.dialer_digit_4).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.recreate();
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("number", "5550004"));
        assertEquals("5550004", com.prisavik.android.app.quickcontact.common.FastDialStore.lookupValue("4", app));
    }

    /**
     * Key 1 is stored as voice_mail before the screen opens. The screen lists 11 rows, and row 0
     * shows the voice_mail label string rather than the raw value.
     */
    @Test
    public void fastDialScreenListsTheKeysAndReassignsOne() throws Exception {
        com.prisavik.android.app.quickcontact.common.FastDialStore.storeValue("1", "voice_mail", app);
        Intent intent = new Intent(app, FastDialActivity.class).putExtra("profile", "embed");
        FastDialActivity screen = Robolectric.buildActivity(FastDialActivity.class, intent).setup().get();
        Fixtures.settle();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.voice_mail),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt2)).getText().toString());

        // Item 0 on row 0 starts a pick. Its returned number must replace the voicemail label once
        // the list settles.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("number", "5550001"));
        Fixtures.settle();
        assertEquals("5550001",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt2)).getText().toString());
    }

    /**
     * The screen opens with 4 seeded prefixes. OK on an empty field only shows a toast and adds
     * nothing, while 10193 then adds a fifth row.
     */
    @Test
    public void ipPrefixesAreSeededAddedSelectedAndDeleted() {
        Intent intent = new Intent(app, IPSettingActivity.class).putExtra("profile", "embed");
        IPSettingActivity screen = Robolectric.buildActivity(IPSettingActivity.class, intent).setup().get();
        Fixtures.settle();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());

        screen.findViewById(R.id.add_ip_number_textview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals(app.getString(R.string.ip_call_input_number), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.add_ip_number_textview).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("10193");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals(5, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        // Clicking row 0 selects it in the provider. The query for selected=1 shows it is the new
        // 10193 row, and its delete button takes the list back to 4.
        list.performItemClick(first, 0, 0);
        Fixtures.settle();
        try (android.database.Cursor c = app.getContentResolver().query(
                com.prisavik.android.app.quickcontact.common.IpContract.CONTENT_URI, null, "selected=1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("10193", c.getString(c.getColumnIndexOrThrow("number")));
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        Fixtures.settle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void callRowOpensItsDetailWithItsActions() {
        // Display mode 1 makes tapping a call row start the detail screen. The captured intent is
        // then built into CallDetailActivity, whose list offers three actions: position 0 calls
        // and position 2 inserts or edits a contact.
        AppUtils.getAppPreferencesEditor(app).putInt("embed.dial.init.disp", 1).commit();
        Fixtures.addCall(app, "5550001", CallLog.Calls.MISSED_TYPE, 1000L);
        Activity dialer = openDialer();
        ListView list = dialer.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(dialer).getNextStartedActivity();
        CallDetailActivity screen = Robolectric.buildActivity(CallDetailActivity.class, detail).setup().get();
        assertEquals(app.getString(R.string.type_missed), ((TextView) screen.findViewById(R.id.type)).getText().toString());
        ListView actions = screen.getListView();
        assertEquals(3, actions.getAdapter().getCount());
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        assertEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 0);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingAContactRowViewsIt() {
        // "262" matches Bob through his name's keypad letters, so row 0 is his, and tapping it
        // views a uri ending in his contact id.
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Activity dialer = openDialer();
        type(dialer, "262");
        ListView list = dialer.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/" + bob));
    }

    @Test
    public void deviceIdCodeShowsItsDialogAndADialIntentFillsTheInput() {
        Activity dialer = openDialer();
        // "*#06#" is handled as a code: it opens a dialog titled IMEI and leaves the input empty.
        type(dialer, "*#06#");
        assertEquals("IMEI", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", ((EditText) dialer.findViewById(R.id.dialer_edittext_input)).getText().toString());

        // A separate DialerActivity started with ACTION_DIAL and a tel: uri puts the number in its
        // input, compared as digits only.
        org.robolectric.android.controller.ActivityController<DialerActivity> alone = Robolectric.buildActivity(
                DialerActivity.class, new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:5550123"))).setup();
        EditText input = alone.get().findViewById(R.id.dialer_edittext_input);
        assertEquals("5550123", input.getText().toString().replaceAll("\\D", ""));
        // The dial intent is acted on once: the user's input stays through a later resume.
        input.getText().clear();
        // After the input is cleared, only "9" is typed. If the resume acted on the dial intent
        // again, the input would no longer be "9".
        type(alone.get(), "9");
        alone.pause().resume();
        assertEquals("9", input.getText().toString());
    }

    @Test
    public void hapticSettingVibratesOnEachKey() {
        // With the haptic preference on, a single key press must start a 30 ms vibration.
        AppUtils.getAppPreferencesEditor(app).putBoolean("embed.dial.haptic.enabled", true).commit();
        Activity dialer = openDialer();
        type(dialer, "5");
        android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }
}
