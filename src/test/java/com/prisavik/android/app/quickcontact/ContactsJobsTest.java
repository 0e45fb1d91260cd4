/*
 * Runs the contacts page, its group and backup screens and the pick action under Robolectric, on
 * contacts that each test writes into the host's contacts provider. It checks both what the user
 * sees and what lands in the provider. Each test gets its application from Fixtures.start, adds
 * its data, opens a screen, and calls Fixtures.settle or settleUntil before reading results that
 * come later. The helpers rows, cellOf and starred read the list and the provider back. Two tests
 * register a ContactsStandIn subclass that refuses one kind of call, to drive the failure paths.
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
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.ContactListActivity;
import com.prisavik.android.app.quickcontact.activity.ContactsBackUpActivity;
import com.prisavik.android.app.quickcontact.activity.GroupManageActivity;
import com.prisavik.android.app.quickcontact.host.ContactsStandIn;
import com.prisavik.android.app.quickcontact.util.AppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts page and its screens, run from the start on contacts put into the host. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Set by setUp before each test; the tests use it to reach the content resolver and string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Fixtures.start();
    }

    /** Each row of the list: a section title, or the contact name of its first cell. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Each row is built with a null convert view, so the walk covers every adapter position
        // whether or not it is on screen. An empty adapter gives the empty string.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Section headers are bare TextViews. A contact row is read through its first name
            // cell only, so a contact placed in the second column (name2) never appears in the
            // string.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.name1);
            out.append(text.getText()).append('|');
        }
        return out.toString();
    }

    /** The first cell of the list row showing the given contact. */
    private static View cellOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.name1);
            // Header rows have no name1 view and yield null, so they are skipped; only the first
            // column is searched.
            if (text != null && name.contentEquals(text.getText())) {
                // The container of the first cell is the view the tests click and long-click.
                return row.findViewById(R.id.container1);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static String starred(Application app, long id) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {"starred"}, "_id=" + id, null, null)) {
            // No row reads as gone, which the delete and restore tests compare against. Otherwise
            // it returns the starred column as text, such as 1 after adding a favourite.
            return c.moveToFirst() ? c.getString(0) : "gone";
        }
    }

    @Test
    public void listShowsContactsInSectionsAndReloadsOnChange() {
        Fixtures.addContact(app, "Bob", "5550001");
        // alice is lower case and 123 Pizza starts with a digit. The expected rows show that
        // sections ignore case and that digits get a 0 - 9 section before the letters.
        long alice = Fixtures.addContact(app, "alice", "5550002");
        Fixtures.addContact(app, "123 Pizza", "5550003");
        Fixtures.addContact(app, "Amy", "5550005");
        // A 4 by 4 PNG stored as data15 of a Photo row gives alice a photo for the row icon.
        ContentValues photo = new ContentValues();
        photo.put("raw_contact_id", alice);
        photo.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        photo.put("data15", png.toByteArray());
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        Activity page = Fixtures.openPage(ContactListActivity.class, 0);
        ListView list = page.findViewById(R.id.list);
        // Row by row: header 0 - 9, 123 Pizza, header A, alice (sharing her row with Amy), header
        // B, Bob. Amy is absent here only because rows reads the first cell.
        assertEquals("0 - 9|123 Pizza|A|alice|B|Bob|", rows(list));
        // Two columns at the default text size: Amy shares alice's row; alice's photo is shown.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Amy", ((TextView) row.findViewById(R.id.name2)).getText().toString());
        Fixtures.settle();
        // After settling, the row is taken from the list's laid-out children, offset by the first
        // visible position, so the icon checked is the one on screen.
        row = list.getChildAt(3 - list.getFirstVisiblePosition());
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.contact_icon1)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
        // The header at position 0 cannot be clicked, while the contact row after it can.
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));

        // A contact added while the page is open must show up without reopening the page.
        Fixtures.addContact(app, "Carol", "5550004");
        Fixtures.settle();
        assertEquals("0 - 9|123 Pizza|A|alice|B|Bob|C|Carol|", rows(list));
    }

    /** Whether the launcher's pages ignore swipes (the page locks them while its index is touched). */
    private static boolean pagingLocked(EntryPointActivity host) throws Exception {
        View pages = StartTest.pages(host);
        // Finds the page scroller by the simple name of a field's type, then reads its private
        // touchDisabled flag through reflection.
        for (java.lang.reflect.Field field : pages.getClass().getDeclaredFields()) {
            if (field.getType().getSimpleName().equals("PageScrollView")) {
                field.setAccessible(true);
                Object scroll = field.get(pages);
                java.lang.reflect.Field disabled = scroll.getClass().getDeclaredField("touchDisabled");
                disabled.setAccessible(true);
                return disabled.getBoolean(scroll);
            }
        }
        throw new AssertionError("no page scroller");
    }

    @Test
    public void twoLineKeyboardJumpsToALetterAndLocksPaging() throws Exception {
        // Twenty contacts under A push Zoe's section down, so jumping to Z must leave the list's
        // first visible position above 0.
        for (int i = 0; i < 20; i++) {
            Fixtures.addContact(app, "Anna " + i, "555" + i);
        }
        Fixtures.addContact(app, "Zoe", "5559999");
        Activity page = Fixtures.openPage(ContactListActivity.class, 0);
        EntryPointActivity host = (EntryPointActivity) page.getParent();
        android.view.ViewGroup line2 = page.findViewById(R.id.line2);
        View keyboard = (View) line2.getParent();
        android.graphics.Rect key = new android.graphics.Rect();
        android.graphics.Rect board = new android.graphics.Rect();
        // The key at index 12 of the second keyboard line, which the test expects to stand for Z.
        line2.getChildAt(12).getGlobalVisibleRect(key);
        keyboard.getGlobalVisibleRect(board);
        // The global rectangles are turned into a point relative to the keyboard, because
        // dispatchTouchEvent takes coordinates in the receiving view's own frame.
        float x = key.centerX() - board.left;
        float y = key.centerY() - board.top;
        long now = SystemClock.uptimeMillis();
        // While the finger is down, the letter box shows Z and the launcher's paging is locked.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        TextView charBox = page.findViewById(R.id.charBox);
        assertEquals("Z", charBox.getText().toString());
        assertEquals(View.VISIBLE, charBox.getVisibility());
        assertTrue(pagingLocked(host));
        Fixtures.settle();
        ListView list = page.findViewById(R.id.list);
        assertTrue(list.getFirstVisiblePosition() > 0);

        // Lifting the finger hides the letter box and frees paging again.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.GONE, charBox.getVisibility());
        assertFalse(pagingLocked(host));
    }

    @Test
    public void tapViewsAContactAndItsMenuCallsWithAChoiceOfNumbers() {
        // Bob has two numbers, so calling him asks which one to use; Nobody has none.
        long id = Fixtures.addContact(app, "Bob", "5550001", "5550009");
        Fixtures.addContact(app, "Nobody");
        // The global settings list contacts without a number too.
        AppUtils.getAppPreferencesEditor(app).putInt("embed.contact.display.option", 1).commit();
        Activity page = Fixtures.openPage(ContactListActivity.class, 0);
        ListView list = page.findViewById(R.id.list);
        // A plain tap opens the contact, as an ACTION_VIEW intent whose URI ends in Bob's id.
        cellOf(list, "Bob").performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/" + id));

        cellOf(list, "Bob").performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1); // call contact
        // Index 1 of the number chooser is the second number, 5550009, so the call goes to
        // tel:5550009.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550009", call.getDataString());

        // For a contact without numbers, the same menu item shows a toast instead of a chooser.
        cellOf(list, "Nobody").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.no_phone_found_for_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuStarsAndDeletesAfterConfirming() {
        long id = Fixtures.addContact(app, "Bob", "5550001");
        Activity page = Fixtures.openPage(ContactListActivity.class, 0);
        ListView list = page.findViewById(R.id.list);
        cellOf(list, "Bob").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // add favourite
        // Starring writes starred = 1 to the provider right away.
        assertEquals("1", starred(app, id));

        cellOf(list, "Bob").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // delete
        // The delete only happens after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("gone", starred(app, id));
        // With Bob gone the list is empty, with no section header left either.
        assertEquals("", rows(list));
    }

    @Test
    public void pickReturnsTheChosenContactsNumber() {
        long id = Fixtures.addContact(app, "Bob", "5550001");
        // Started with the pick action instead of from the launcher, the page returns a result
        // when a contact is tapped.
        Activity pick = Robolectric.buildActivity(ContactListActivity.class,
                new Intent("prisavik.action.pick.contact")).setup().get();
        Fixtures.settle();
        cellOf(pick.findViewById(R.id.list), "Bob").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result carries the contact's first number under number and its id under id.
        assertEquals("5550001", shadowOf(pick).getResultIntent().getStringExtra("number"));
        assertEquals(id, shadowOf(pick).getResultIntent().getLongExtra("id", -1));
    }

    @Test
    public void groupManageMovesTickedContactsIntoTheGroup() {
        long groupId = Fixtures.addGroup(app, "Friends");
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.putContactsInAccount(app);

        Intent intent = new Intent(app, GroupManageActivity.class);
        intent.putExtra("profile", "embed");
        intent.putExtra("account_name", Fixtures.ACCOUNT_NAME);
        // The screen is tied to one account and group by extras, and group_id is passed as an int.
        intent.putExtra("account_type", Fixtures.ACCOUNT_TYPE);
        intent.putExtra("group_id", (int) groupId);
        GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        Fixtures.settle();
        // Committing with nothing ticked is refused with an alert titled with the must-select
        // message.
        screen.findViewById(R.id.button_commit).performClick();
        assertEquals(app.getString(R.string.group_move_must_select_contacts),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Switches the list to contacts in no group. Row 1, after the header, is then Bob, the
        // only contact.
        screen.findViewById(R.id.no_group_button).performClick();
        Fixtures.settle();
        ListView list = screen.findViewById(android.R.id.list);
        int row = 1; // the section header comes first
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        screen.findViewById(R.id.button_commit).performClick();
        // Confirming the move must write a group membership row for Bob whose data1 is the group's
        // id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                "mimetype=? AND contact_id=" + bob,
                new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(groupId, c.getLong(0));
        }
    }

    @Test
    public void groupManageFollowsItsAccountAgainOnceItIsBackAfterGoingAway() {
        long friends = Fixtures.addGroup(app, "Friends");
        Fixtures.addGroup(app, "Work");
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.putContactsInAccount(app);
        // Opened with no account or group extras, the screen starts with an empty list.
        Intent intent = new Intent(app, GroupManageActivity.class).putExtra("profile", "embed");
        GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        Fixtures.settle();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        ContentValues account = new ContentValues();
        account.put("account_name", "gone@example.com");
        // Every group is moved to another account name, and item 1 of the group chooser is picked
        // while the screen's account is gone.
        app.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, account, null, null);
        chooseGroup(screen, 1);
        account.put("account_name", Fixtures.ACCOUNT_NAME);
        // The groups are moved back and Bob joins Friends, so picking item 0 must list him again
        // under a header.
        app.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, account, null, null);
        ContentValues member = new ContentValues();
        member.put("raw_contact_id", bob);
        member.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        member.put("data1", friends);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
        chooseGroup(screen, 0);
        assertEquals(2, list.getAdapter().getCount()); // Bob under his section header
    }

    private static void chooseGroup(GroupManageActivity screen, int group) {
        // Opens the group chooser, taps the item at the given index, and settles before the caller
        // reads the list.
        screen.findViewById(R.id.group_selected).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(group);
        Fixtures.settle();
    }

    @Test
    public void backupWritesAnXmlFileAndTappingItRestores() throws Exception {
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Intent intent = new Intent(app, ContactsBackUpActivity.class).putExtra("profile", "embed");
        ContactsBackUpActivity screen = Robolectric.buildActivity(ContactsBackUpActivity.class, intent).setup().get();
        screen.findViewById(R.id.backup).performClick();
        ListView list = screen.findViewById(R.id.list);
        // Waits until the backup list shows an entry, then checks that the backup folder holds
        // exactly one file.
        Fixtures.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, new File("/mnt/sdcard/movisti").listFiles().length);
        // A second backup within the same minute starts that file afresh.
        ShadowToast.reset();
        screen.findViewById(R.id.backup).performClick();
        // The second run's toast is taken as the sign that it has finished.
        Fixtures.settleUntil(() -> ShadowToast.shownToastCount() > 0);

        // Deleting all raw contacts empties the provider, so any Bob found afterwards must come
        // from the restore.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        ShadowToast.reset();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The restore's closing message comes once all its contacts and their data are in.
        Fixtures.settleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The restored contact takes the next id, bob + 1, and must exist.
        assertFalse("gone".equals(starred(app, bob + 1)));
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {"display_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
        }
    }

    @Test
    public void backupThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        Fixtures.addContact(app, "Bob", "5550001");
        new File("/mnt/sdcard/movisti").createNewFile(); // a file where the backup folder belongs
        Intent intent = new Intent(app, ContactsBackUpActivity.class).putExtra("profile", "embed");
        ContactsBackUpActivity screen = Robolectric.buildActivity(ContactsBackUpActivity.class, intent).setup().get();
        ShadowToast.reset();
        screen.findViewById(R.id.backup).performClick();
        Fixtures.settleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The backup folder path is taken by a plain file, so the write fails and the
        // operate_failed toast reports it.
        assertEquals(app.getString(R.string.operate_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreGoesOnPastAContactTheProviderRefusesAndReportsTheFailure() throws Exception {
        // A contacts provider that throws on any insert whose data1 is Bad, registered under the
        // contacts authority.
        ContentProviderController.of(new ContactsStandIn() {
            @Override
            public android.net.Uri insert(android.net.Uri uri, ContentValues values) {
                if ("Bad".equals(values.getAsString("data1"))) {
                    throw new IllegalArgumentException("refused");
                }
                return super.insert(uri, values);
            }
        }).create(ContactsContract.AUTHORITY);
        new File("/mnt/sdcard/movisti").mkdirs();
        String name = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        // A backup file written by hand: two contacts, Bad first then Eve, each holding only a
        // structured name row and empty account fields.
        java.nio.file.Files.writeString(new File("/mnt/sdcard/movisti/contact_1.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contacts>\n"
                + "<contact starred=\"0\" account_name=\"\" account_type=\"\"><data mimetype=\"" + name + "\" data1=\"Bad\" /></contact>\n"
                + "<contact starred=\"0\" account_name=\"\" account_type=\"\"><data mimetype=\"" + name + "\" data1=\"Eve\" /></contact>\n"
                + "</contacts>\n");
        Intent intent = new Intent(app, ContactsBackUpActivity.class).putExtra("profile", "embed");
        ContactsBackUpActivity screen = Robolectric.buildActivity(ContactsBackUpActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list);
        Fixtures.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ShadowToast.reset();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Fixtures.settleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The refused contact makes the restore end with the failure toast.
        assertEquals(app.getString(R.string.operate_failed), ShadowToast.getTextOfLatestToast());
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {"display_name"}, "display_name='Eve'", null, null)) {
            // Eve, who comes after the refused contact, is still inserted exactly once, so the
            // restore carried on past the failure.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void failedLoadOffersItsReport() {
        // The contacts provider refuses the read, as on a phone without the contacts permission.
        ContentProviderController.of(new ContactsStandIn() {
            @Override
            public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                    String sortOrder) {
                // Every query fails, so the contact list cannot load.
                throw new SecurityException("contacts refused");
            }
        }).create(ContactsContract.AUTHORITY);
        Fixtures.openPage(ContactListActivity.class, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The view button shows the report, which includes the exception's message.
        dialog.findViewById(R.id.view).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.msg)).getText().toString().contains("contacts refused"));
        // The ok button starts an activity, held here as mail.
        dialog.findViewById(R.id.ok).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertNotNull(mail);
        // Cancel closes the report dialog.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
