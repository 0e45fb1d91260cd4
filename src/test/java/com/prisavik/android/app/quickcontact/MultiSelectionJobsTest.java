/*
 * Robolectric tests for the multi-selection host and its contact, group and recent-call screens.
 * Each test puts contacts, groups or calls into the content resolver and opens a screen the way a
 * page's options menu does. It ticks rows through the screen's menu or by clicking rows, then
 * presses an action text view. It then checks the intent that was started, the toast or dialog
 * shown, or the rows left in the resolver. The contact and group screens live as tabs of one host,
 * and the helper openFromContactsMenu is how both tests reach them.
 */
package com.prisavik.android.app.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.activity.ContactListActivity;
import com.prisavik.android.app.quickcontact.activity.MultiSelectionActivity;
import com.prisavik.android.app.quickcontact.activity.MultiSelectionContactActivity;
import com.prisavik.android.app.quickcontact.activity.MultiSelectionGroupActivity;
import com.prisavik.android.app.quickcontact.activity.MultiSelectionRecentCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The multi-selection screens, opened from the pages' menus on data put into the host. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectionJobsTest {
    /**
     * Shared by the helpers, and replaced before every test so no test sees another's data.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Fixtures.start();
    }

    /** The tab host the contacts page's menu opens. */
    private TabHost openFromContactsMenu() {
        // Page 0 of the host is the contacts page, which offers the multi-select menu entry.
        Activity page = Fixtures.openPage(ContactListActivity.class, 0);
        Fixtures.optionsMenu(page, R.string.dialog_mulit_select);
        // The menu's intent is recorded on the page's parent activity, not on the page, so it is
        // read from there.
        Intent intent = shadowOf(page.getParent()).getNextStartedActivity();
        // The host is built from the very intent the menu sent, so it gets the same extras a real
        // launch would.
        MultiSelectionActivity host = Robolectric.buildActivity(MultiSelectionActivity.class, intent).setup().get();
        Fixtures.settle();
        return host.getTabHost();
    }

    /**
     * Reads one contact's custom ringtone, or "gone" when no contact row has that id, so the same
     * helper checks both a set ringtone and a deletion.
     */
    private String ringtoneOf(long id) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {"custom_ringtone"}, "_id=" + id, null, null)) {
            // moveToFirst is false only when the query matched no row, which is the deleted case;
            // a contact with no ringtone gives null, not "gone".
            return c.moveToFirst() ? c.getString(0) : "gone";
        }
    }

    @Test
    public void hostOpensOneTabPerScreenOnTheContactsTab() {
        TabHost tabs = openFromContactsMenu();
        // The tab tags are screen class names, which later tests use to switch tabs and to look up
        // each screen in the host's activity manager.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals(MultiSelectionContactActivity.class.getName(), tabs.getCurrentTabTag());
    }

    @Test
    public void contactsAreTickedFromTheMenuThenTextedGivenARingtoneAndDeleted() throws Exception {
        long bob = Fixtures.addContact(app, "Bob", "5550001", "5550009");
        long eve = Fixtures.addContact(app, "Eve", "5550002");
        TabHost tabs = openFromContactsMenu();
        // Each tab is an activity owned by the host's LocalActivityManager, found by its class
        // name, so the test can click the screen's own views.
        Activity screen = ((android.app.ActivityGroup) tabs.getContext()).getLocalActivityManager()
                .getActivity(MultiSelectionContactActivity.class.getName());
        // With nothing ticked, sending only shows the prompt toast and starts no activity.
        screen.findViewById(R.id.multiselection_sms_textview).performClick();
        assertEquals(app.getString(R.string.tab_input_select), ShadowToast.getTextOfLatestToast());

        Fixtures.optionsMenu(screen, R.string.check_all);
        screen.findViewById(R.id.multiselection_sms_textview).performClick();
        Fixtures.settle();
        // Bob has two numbers but only 5550001 is expected, so 5550009 must not be sent; splitting
        // the recipients on ';' and comparing sets ignores their order.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Each ticked contact's first number, in the selection's order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("5550001", "5550002")), new java.util.HashSet<>(
                java.util.Arrays.asList(sms.getData().getSchemeSpecificPart().split(";"))));

        // Sending emptied the ticks: none, then invert, ticks both again.
        Fixtures.optionsMenu(screen, R.string.no_check_all);
        // Inverting an empty selection ticks every row, here Bob and Eve.
        Fixtures.optionsMenu(screen, R.string.inverse);
        screen.findViewById(R.id.multiselection_setting_ring_textview).performClick();
        // The embedded screen starts the picker through its host, so the started intent is read
        // from the parent.
        Intent picker = shadowOf(screen.getParent()).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picked URI is handed back to the contact screen under request code 1, and every
        // ticked contact gets it as ringtone.
        Fixtures.deliverResult(screen.getParent(), MultiSelectionContactActivity.class.getName(), 1,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ring/7")));
        Fixtures.settle();
        assertEquals("content://media/ring/7", ringtoneOf(bob));
        assertEquals("content://media/ring/7", ringtoneOf(eve));

        // After this click only Bob is deleted and Eve keeps her ringtone, so the click leaves Bob
        // as the sole tick: setting the ringtone cleared the ticks as sending did.
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // Bob
        screen.findViewById(R.id.multiselection_delete_textview).performClick();
        // Deleting waits for the confirm dialog; only its positive button removes the rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("gone", ringtoneOf(bob));
        assertEquals("content://media/ring/7", ringtoneOf(eve));
    }

    @Test
    public void groupsListTheirMembersAndTickedOnesAreTexted() {
        // Bob is made a member of Friends and Eve of no group, so the two can be told apart in the
        // sent message.
        long groupId = Fixtures.addGroup(app, "Friends");
        long bob = Fixtures.addContact(app, "Bob", "5550001");
        Fixtures.addContact(app, "Eve", "5550002");
        ContentValues member = new ContentValues();
        member.put("raw_contact_id", bob);
        member.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        // A group-membership data row links Bob's id to the group through data1, which holds the
        // group id.
        member.put("data1", groupId);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, member);
        Fixtures.putContactsInAccount(app);

        TabHost tabs = openFromContactsMenu();
        // Switching the tab by its tag creates the group screen, which then loads before it is
        // read.
        tabs.setCurrentTabByTag(MultiSelectionGroupActivity.class.getName());
        Fixtures.settle();
        Activity screen = ((android.app.ActivityGroup) tabs.getContext()).getLocalActivityManager()
                .getActivity(MultiSelectionGroupActivity.class.getName());
        ExpandableListView list = screen.findViewById(R.id.list);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The Friends group is found by the start of its header text, so the test does not rely on
        // where groups appear in the list; -1 stays if no header matches.
        int friends = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            android.view.View header = adapter.getGroupView(g, false, null, list);
            if (((android.widget.TextView) header.findViewById(R.id.group)).getText().toString().startsWith("Friends")) {
                friends = g;
            }
        }
        assertTrue(friends >= 0);
        // Only Bob is a member, so Friends has exactly one child.
        assertEquals(1, adapter.getChildrenCount(friends));
        // The adapter itself is the child click listener; clicking Bob's row ticks him.
        android.view.View child = adapter.getChildView(friends, 0, true, null, list);
        ((ExpandableListView.OnChildClickListener) adapter).onChildClick(list, child, friends, 0, 0);
        screen.findViewById(R.id.multiselection_sms_textview).performClick();
        Fixtures.settle();
        // Only Bob was ticked, so the message goes to his number alone.
        assertEquals("smsto:5550001", shadowOf(app).getNextStartedActivity().getDataString());

        // From the menu: all, then none, then invert ticks everyone again.
        Fixtures.optionsMenu(screen, R.string.check_all);
        // All then none leaves nothing ticked; inverting then ticks every listed contact.
        Fixtures.optionsMenu(screen, R.string.no_check_all);
        Fixtures.optionsMenu(screen, R.string.inverse);
        screen.findViewById(R.id.multiselection_sms_textview).performClick();
        Fixtures.settle();
        // The first message was already taken from the queue, so this is the second one sent.
        String all = shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart();
        // Eve is in no group, yet her number is expected too, so inverting reaches contacts
        // outside Friends as well.
        assertTrue(all, all.contains("5550001") && all.contains("5550002"));
    }

    @Test
    public void callsScreenClosedBeforeItsFirstLoadClosesCleanly() {
        // The screen is created and destroyed at once, never started, so it must tear down before
        // its first load has run.
        Intent intent = new Intent(app, MultiSelectionRecentCallActivity.class).putExtra("profile", "embed");
        Robolectric.buildActivity(MultiSelectionRecentCallActivity.class, intent).create().destroy();
    }

    @Test
    public void callsAreTickedAndDeletedAfterConfirming() {
        // 5550002 is the newer call, so it lists first on row 0.
        Fixtures.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 1000L);
        Fixtures.addCall(app, "5550002", CallLog.Calls.INCOMING_TYPE, 2000L);
        // Page 2 of the host is the recent-calls page.
        Activity page = Fixtures.openPage(com.prisavik.android.app.quickcontact.activity.MyRecentCallActivity.class, 2);
        Fixtures.optionsMenu(page, R.string.multiselection_delete_calllogs);
        Intent intent = shadowOf(page.getParent()).getNextStartedActivity();
        MultiSelectionRecentCallActivity screen = Robolectric.buildActivity(MultiSelectionRecentCallActivity.class,
                intent.putExtra("profile", "embed")).setup().get();
        Fixtures.settle();
        // Pressing delete with nothing ticked opens a dialog titled with the prompt to pick call
        // logs.
        screen.findViewById(R.id.multiselection_calllog_textview).performClick();
        assertEquals(app.getString(R.string.multiselection_input_calllogs),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ListView list = screen.findViewById(R.id.list);
        // Bind both rows first, so the tap must toggle the row tapped and not the one bound last.
        android.view.View first = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        // Row 0 holds 5550002 at time 2000; ticking it and deleting leaves only the call from
        // 5550001.
        list.performItemClick(first, 0, 0);
        screen.findViewById(R.id.multiselection_calllog_textview).performClick();
        // Only the confirm dialog's positive button deletes the ticked calls.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {"number"},
                null, null, null)) {
            // One of the two calls remains.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("5550001", c.getString(0));
        }
    }
}
