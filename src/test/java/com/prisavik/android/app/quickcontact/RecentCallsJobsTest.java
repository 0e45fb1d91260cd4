/*
 * Robolectric tests for the recent-calls page, which is page 2 of the host, and for the screens it
 * opens. They cover the page's list order and tab filters, the actions of a call's long-press
 * menu, and text, image and sound memos with the memo list. They also cover the blacklist screen,
 * what a closed page stops listening to, the SMS receiver's notification and the page's options
 * menu. Calls are put into the system call log first, and each test reads the results from the
 * list's cursor or by counting resolver rows. The helpers build on each other: menu uses
 * menuEntry, addTextMemo uses menu, and twoCallsWithMemos uses addTextMemo.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.BlacklistsDetailActivity;
import com.prisavik.android.app.quickcontact.activity.CalllogMenoActivity;
import com.prisavik.android.app.quickcontact.activity.IPSettingActivity;
import com.prisavik.android.app.quickcontact.activity.MultiSelectionRecentCallActivity;
import com.prisavik.android.app.quickcontact.activity.MyRecentCallActivity;
import com.prisavik.android.app.quickcontact.activity.SMSContentActivity;
import com.prisavik.android.app.quickcontact.activity.SMSReceiver;
import com.prisavik.android.app.quickcontact.activity.TestActivity1;
import com.prisavik.android.app.quickcontact.common.BlacklistColumns;
import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recent-calls page and its screens, run from the start on calls put into the host's call log. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsJobsTest {
    /**
     * Shared by the helpers and set afresh before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Fixtures.start();
    }

    private static Activity openRecentCalls() {
        // The recent-calls page sits at index 2 of the host.
        return Fixtures.openPage(MyRecentCallActivity.class, 2);
    }

    /** The numbers of the list's calls, top to bottom. */
    private static String numbers(Activity page) {
        // Each adapter item is a cursor moved to that row; column 1 holds the number.
        ListAdapter adapter = ((ListView) page.findViewById(R.id.list)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(((Cursor) adapter.getItem(i)).getString(1)).append('|');
        }
        // Every number is followed by '|', so an empty list gives "" and three calls give
        // "5550003|5550002|5550001|".
        return out.toString();
    }

    /** Long-presses a call and gives the index of the menu entry with the given text, or -1. */
    private static int menuEntry(Activity page, int row, String entry) {
        ListView list = page.findViewById(R.id.list);
        // The long-click listener is called directly with a freshly bound row view, and it opens
        // the call's menu dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's list is populated before its entries are read.
        shadowOf(dialog.getListView()).populateItems();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Entries are matched by text, so a missing entry gives -1, as the IP test checks, and
            // moving an entry does not break the tests.
            if (entry.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses a call and picks the menu entry with the given text. */
    private static void menu(Activity page, int row, String entry) {
        int i = menuEntry(page, row, entry);
        if (i < 0) {
            // A missing entry fails the test with the entry's text.
            throw new AssertionError("no menu entry " + entry);
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        // Settling lets the chosen action's work finish before the caller asserts.
        Fixtures.settle();
    }

    /** Writes a text memo on the first call from its long-press menu. */
    private void addTextMemo(Activity page, String text) {
        // The memo entry opens a type chooser in which item 0 is text, 1 image and 2 sound, as
        // these tests use them.
        menu(page, 0, app.getString(R.string.add_calllog_memo));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking text opens an input dialog whose view is the EditText; the positive button saves
        // what was typed.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
    }

    /** A call from each number, the newer one coming in while the page shows, each given a memo. */
    private Activity twoCallsWithMemos(String older, String newer) {
        // The older call exists before the page opens; the newer one arrives while it shows and,
        // once settled, is listed on row 0.
        Fixtures.addCall(app, older, CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        // Each memo goes on row 0, which is the older call at first and the newer one after it
        // arrives; each memo's text is its call's number.
        addTextMemo(page, older);
        Fixtures.addCall(app, newer, CallLog.Calls.INCOMING_TYPE, 2000L);
        Fixtures.settle();
        addTextMemo(page, newer);
        return page;
    }

    private int count(Uri uri, String where) {
        // A null projection keeps all columns; only the row count matters.
        try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callLogIsImportedNewestFirstFilteredByTabAndFollowsNewCalls() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Fixtures.addCall(app, "5550002", CallLog.Calls.OUTGOING_TYPE, 2000L);
        Fixtures.addCall(app, "5550003", CallLog.Calls.MISSED_TYPE, 3000L);
        Activity page = openRecentCalls();
        // Times 1000, 2000 and 3000 list newest first.
        assertEquals("5550003|5550002|5550001|", numbers(page));

        // The missed and incoming tabs each keep just the call of their type, and "all" brings
        // every call back before the new call arrives.
        page.findViewById(R.id.missed).performClick();
        Fixtures.settle();
        assertEquals("5550003|", numbers(page));
        page.findViewById(R.id.incoming).performClick();
        Fixtures.settle();
        assertEquals("5550001|", numbers(page));
        page.findViewById(R.id.all).performClick();
        Fixtures.settle();

        Fixtures.addCall(app, "5550004", CallLog.Calls.INCOMING_TYPE, 4000L);
        Fixtures.settle();
        // A call added while the page shows goes to the top without the page being reopened.
        assertEquals("5550004|5550003|5550002|5550001|", numbers(page));
    }

    @Test
    public void menuCallsWithAnIpPrefixOnlyWhenOneIsSelectedBlacklistsAndDeletes() {
        // 5550001 has two calls, the newer at 1000, so row 0 is 5550001 and 5550002 is the oldest.
        Fixtures.addCall(app, "5550002", CallLog.Calls.INCOMING_TYPE, 500L);
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 800L);
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        String ipCall = app.getString(R.string.call_with_ip_number);
        // With no IP prefix selected, the menu offers no IP call.
        assertEquals(-1, menuEntry(page, 0, ipCall));
        ContentValues ip = new ContentValues();
        ip.put("number", "17951");
        // Only a prefix marked selected makes the entry appear.
        ip.put("selected", 1);
        app.getContentResolver().insert(com.prisavik.android.app.quickcontact.common.IpContract.CONTENT_URI, ip);
        menu(page, 0, ipCall);
        // The prefix goes in front of the number: 17951 + 5550001 gives tel:179515550001.
        assertEquals("tel:179515550001", shadowOf(page).getNextStartedActivity().getDataString());

        menu(page, 0, app.getString(R.string.add_to_blacklist));
        assertEquals(1, count(BlacklistColumns.CONTENT_URI, "number='5550001'"));
        menu(page, 0, app.getString(R.string.remove_from_blacklist));
        // Removing the number from the blacklist leaves the table empty.
        assertEquals(0, count(BlacklistColumns.CONTENT_URI, null));

        // Deleting by number removes both calls from 5550001, from the page and from the system
        // log, leaving 5550002.
        menu(page, 0, app.getString(R.string.dialog_entry_delete_all_by_number));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("5550002|", numbers(page));
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, "number='5550001'"));

        // Deleting the one remaining call leaves an empty list.
        menu(page, 0, app.getString(R.string.dialog_entry_delete_call_log));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("", numbers(page));
    }

    @Test
    public void callingCardOfACallersContactIsShared() {
        Fixtures.addContact(app, "Bob", "5550201");
        Fixtures.addCall(app, "5550201", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        menu(page, 0, app.getString(R.string.send_calling_card));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose subject holds the contact's name and whose
        // text holds the number.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_information_string, "Bob"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("5550201"));
    }

    @Test
    public void textAndImageMemosAreSavedAndMarkTheCall() throws Exception {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        // The memo is stored trimmed, as type 1, and the call is marked as having a memo in the
        // app's own call log.
        addTextMemo(page, "  call back  ");
        assertEquals(1, count(CallDataUris.CONTENT_URI, "memo='call back' AND type=1"));
        assertEquals(1, count(CallLogColumns.CONTENT_URI, CallLogColumns.COLUMN_HAS_MENO + "=1"));

        ContentValues image = new ContentValues();
        // A media row with a file path stands in for the picked image; the memo keeps that path.
        image.put("_data", "/mnt/sdcard/photo.jpg");
        Uri picked = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        menu(page, 0, app.getString(R.string.add_calllog_memo));
        // Item 1 chooses an image memo, and item 1 of the next dialog chooses the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
        Intent request = shadowOf(page.getParent()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The picked image comes back to the recent-calls page under request code 1 and is saved
        // as a type 2 memo.
        Fixtures.deliverResult(page.getParent(), MyRecentCallActivity.class.getName(), 1, new Intent().setData(picked));
        assertEquals(1, count(CallDataUris.CONTENT_URI, "memo='/mnt/sdcard/photo.jpg' AND type=2"));
    }

    @Test
    public void soundMemoIsRecordedAndSaved() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        menu(page, 0, app.getString(R.string.add_calllog_memo));
        // Item 2 chooses a sound memo, which opens the recorder screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent record = shadowOf(page).getNextStartedActivity();
        TestActivity1 recorder = Robolectric.buildActivity(TestActivity1.class, record).setup().get();
        // The first press starts recording and the second stops it; save then writes a type 3 memo
        // and marks the call.
        recorder.findViewById(R.id.record).performClick();
        recorder.findViewById(R.id.record).performClick();
        recorder.findViewById(R.id.save).performClick();
        assertEquals(1, count(CallDataUris.CONTENT_URI, "type=3"));
        assertEquals(1, count(CallLogColumns.CONTENT_URI, CallLogColumns.COLUMN_HAS_MENO + "=1"));
    }

    @Test
    public void recorderAndPlayersAreLetGoAndAFailedPlayIsReported() throws Exception {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        menu(page, 0, app.getString(R.string.add_calllog_memo));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        org.robolectric.android.controller.ActivityController<TestActivity1> controller =
                Robolectric.buildActivity(TestActivity1.class, shadowOf(page).getNextStartedActivity()).setup();
        TestActivity1 recorder = controller.get();
        recorder.findViewById(R.id.record).performClick();
        // Play is pressed while recording, with nothing saved to play, and the failure shows as a
        // toast.
        recorder.findViewById(R.id.play).performClick(); // nothing recorded yet to play
        assertEquals(app.getString(R.string.operate_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The player made by that first play is read back so the test can check its state after
        // the next play.
        android.media.MediaPlayer first = (android.media.MediaPlayer) field(recorder, "player");
        // Playing again lets the previous player go, which leaves it in the END state.
        recorder.findViewById(R.id.play).performClick();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());

        android.media.MediaRecorder recording = (android.media.MediaRecorder) field(recorder, "recorder");
        android.media.MediaPlayer last = (android.media.MediaPlayer) field(recorder, "player");
        // The screen is closed while still recording; both the recorder and the last player must
        // end up released.
        controller.pause().stop().destroy(); // left while still recording
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, and
     * fails if the name is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name); // a private field of the screen or the host's shadow
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void closedPageNoLongerFollowsCallsOrTheCallState() throws Exception {
        // The host is launched as the app starts, then scrolled so the recent-calls page is
        // created.
        org.robolectric.android.controller.ActivityController<EntryPointActivity> host =
                StartTest.launch(new Intent(Intent.ACTION_MAIN));
        StartTest.pages(host.get()).scrollToPage(2);
        Fixtures.settle();
        Activity page = host.get().getLocalActivityManager().getActivity(MyRecentCallActivity.class.getName());
        // The telephony manager is taken before the host is destroyed, so its listeners can be
        // read afterwards.
        android.telephony.TelephonyManager phone =
                (android.telephony.TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE);
        host.pause().stop().destroy();
        // After closing, neither the system call log nor the app's own log may still have the
        // page's observer registered.
        for (Uri log : new Uri[] {CallLog.Calls.CONTENT_URI, CallLogColumns.CONTENT_URI}) {
            for (android.database.ContentObserver observer : shadowOf(app.getContentResolver()).getContentObservers(log)) {
                assertFalse(observer instanceof com.prisavik.android.app.quickcontact.calllog.ContactObserver);
            }
        }
        // The shadow's private map of phone-state registrations is read by reflection; its keys
        // are the listeners.
        for (Object listener : ((java.util.Map<?, ?>) field(shadowOf(phone), "phoneStateRegistrations")).keySet()) {
            assertFalse(listener instanceof com.phone.call.listener.CallStateListener);
        }
    }

    @Test
    public void memoGroupOfAnUnknownNumberKeepsNoEarlierContactsNumber() {
        Fixtures.addContact(app, "Bob", "5550701");
        // Bob owns 5550701, and 5550702 belongs to no contact.
        twoCallsWithMemos("5550701", "5550702");

        CalllogMenoActivity memos = Robolectric.buildActivity(CalllogMenoActivity.class).setup().get();
        Fixtures.settle();
        ExpandableListView list = memos.findViewById(R.id.list);
        // Group 1 is Bob's older call, and his row shows his number.
        android.view.View bob = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("5550701", ((TextView) bob.findViewById(R.id.number)).getText().toString());
        // Bob's view is reused for group 0, the unknown number, which shows the number as its name
        // and an empty number field, not Bob's number.
        android.view.View reused = list.getExpandableListAdapter().getGroupView(0, false, bob, list);
        assertEquals("5550702", ((TextView) reused.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("", ((TextView) reused.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void memoListShowsMemosAndDeletingTheLastClearsTheMark() {
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Activity page = openRecentCalls();
        addTextMemo(page, "call back");

        CalllogMenoActivity memos = Robolectric.buildActivity(CalllogMenoActivity.class).setup().get();
        Fixtures.settle();
        ExpandableListView list = memos.findViewById(R.id.list);
        // One call with one memo makes one group with one child.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        android.view.View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        child.findViewById(R.id.view_memo).performClick();
        assertEquals("call back", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Deleting the only memo empties the memo table, clears the call's mark and removes its
        // group.
        child.findViewById(R.id.delete_memo).performClick();
        Fixtures.settle();
        assertEquals(0, count(CallDataUris.CONTENT_URI, null));
        assertEquals(0, count(CallLogColumns.CONTENT_URI, CallLogColumns.COLUMN_HAS_MENO + "=1"));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void memosOfAnOlderCallStayListedOnceANewerCallIsDeleted() {
        // Row 0 is the newer call, 5550602; deleting it leaves the older one.
        Activity page = twoCallsWithMemos("5550601", "5550602");
        menu(page, 0, app.getString(R.string.dialog_entry_delete_call_log));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("5550601|", numbers(page));

        Fixtures.optionsMenu(page, R.string.calllog_memo);
        // The memo list is started through the page's parent.
        Intent open = shadowOf(page.getParent()).getNextStartedActivity();
        CalllogMenoActivity memos = Robolectric.buildActivity(CalllogMenoActivity.class, open).setup().get();
        Fixtures.settle();
        ExpandableListView list = memos.findViewById(R.id.list);
        // The older call's memo still forms one group with one child.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void blacklistShowsNamesAndHidingANumberRemovesItsCalls() {
        // Row 0 is 5550002 at time 2000 and row 1 is Bob's 5550001; both are blacklisted.
        Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Fixtures.addCall(app, "5550002", CallLog.Calls.INCOMING_TYPE, 2000L);
        Activity page = openRecentCalls();
        menu(page, 0, app.getString(R.string.add_to_blacklist));
        menu(page, 1, app.getString(R.string.add_to_blacklist));

        BlacklistsDetailActivity screen = Robolectric.buildActivity(BlacklistsDetailActivity.class).setup().get();
        Fixtures.settle();
        ListView list = screen.findViewById(R.id.list);
        // Both rows drawn: each row's buttons act on its own number (hide on the second, remove on
        // the first), wherever the drawing left the list's cursor.
        shadowOf(list).populateItems();
        // Two entries give two drawn rows; row 1 is Bob's, shown by his name.
        assertEquals(2, list.getChildCount());
        android.view.View row = list.getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        // A row drawn for Bob and then reused for the number with no contact keeps no number.
        android.view.View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.number)).getText().toString());
        // Item 1 of the edit dialog hides the number, which removes its calls from the system log
        // and from the page.
        row.findViewById(R.id.edit_blacklist).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Fixtures.settle();
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, "number='5550001'"));
        assertEquals("5550002|", numbers(page));

        // A new call from the hidden number leaves both logs too.
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 3000L);
        Fixtures.settle();
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, "number='5550001'"));
        assertEquals("5550002|", numbers(page));

        // The rows are drawn again before the second button is pressed.
        shadowOf(list).populateItems();
        // Row 0 is 5550002; removing it leaves only Bob's entry.
        list.getChildAt(0).findViewById(R.id.remove_blacklist).performClick();
        Fixtures.settle();
        assertEquals(0, count(BlacklistColumns.CONTENT_URI, "number='5550002'"));
        assertEquals(1, count(BlacklistColumns.CONTENT_URI, null));
    }

    @Test
    public void receivedSmsPostsANotificationThatOpensTheMessages() {
        // The message is stored in the inbox first, and the messages screen lists it from there.
        ContentValues sms = new ContentValues();
        sms.put("address", "+31641600986");
        sms.put("body", "How are you?");
        sms.put("date", 1000L);
        sms.put("thread_id", 1);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds one byte array, built by hex from the string.
        received.putExtra("pdus", new Object[] {hex(
                "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")});
        // The receiver is called directly, with no broadcast sent.
        new SMSReceiver().onReceive(app, received);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1 with the sender as title and the body as text.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertEquals("+31641600986", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("How are you?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's content intent opens the messages screen, which lists the one stored
        // message.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        SMSContentActivity messages = Robolectric.buildActivity(SMSContentActivity.class, open).setup().get();
        ListView list = messages.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("How are you?", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void menuOpensIpPrefixesMultiSelectionAndGlobalSettings() {
        Activity page = openRecentCalls();
        Fixtures.optionsMenu(page, R.string.ip_call);
        Intent ip = shadowOf(page.getParent()).getNextStartedActivity();
        assertEquals(IPSettingActivity.class.getName(), ip.getComponent().getClassName());
        // The IP settings screen gets the profile extra "embed." from the page.
        assertEquals("embed.", ip.getStringExtra("profile"));
        Fixtures.optionsMenu(page, R.string.multiselection_delete_calllogs);
        assertEquals(MultiSelectionRecentCallActivity.class.getName(),
                shadowOf(page.getParent()).getNextStartedActivity().getComponent().getClassName());
        Fixtures.optionsMenu(page, R.string.setting_title_global);
        // For global settings the test checks only that some activity is started.
        assertNotNull(shadowOf(page.getParent()).getNextStartedActivity());
    }

    private static byte[] hex(String s) {
        // Each pair of characters gives one byte, so an odd length drops the last character.
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is read in base 16 and cast to byte, so "0F" gives 15 and "F0" gives 240,
            // which wraps to -16.
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
