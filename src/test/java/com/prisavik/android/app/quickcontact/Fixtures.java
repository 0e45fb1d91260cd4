package com.prisavik.android.app.quickcontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.GridView;

import com.movester.quickcontact.R;

import com.prisavik.android.app.quickcontact.calllog.CallCache;
import com.prisavik.android.app.quickcontact.host.Host;

import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Data put into the host's stand-ins, and the waits the pages' worker threads need. */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * The host set up, with the app's contacts cache emptied: the cache is static and a test's
     * run would otherwise see the contacts of the tests before it.
     */
    static Application start() {
        Application app = Host.setUp();
        CallCache cache = CallCache.peekInstance();
        if (cache != null) {
            cache.clearMaps();
        }
        return app;
    }

    /** A contact with a name and its numbers, the first one primary; returns its id. */
    static long addContact(Context context, String name, String... numbers) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.STARRED, 0);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values.clear();
        values.put("raw_contact_id", id);
        values.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        for (int i = 0; i < numbers.length; i++) {
            values.clear();
            values.put("raw_contact_id", id);
            values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put("data1", numbers[i]);
            values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            values.put("is_primary", i == 0 ? 1 : 0);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    static final String ACCOUNT_NAME = "me@example.com";
    static final String ACCOUNT_TYPE = "com.example";

    /** A group of the test account; returns its id. */
    static long addGroup(Context context, String title) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        group.put("account_name", ACCOUNT_NAME);
        group.put("account_type", ACCOUNT_TYPE);
        return ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group));
    }

    /** Moves every contact into the test account. */
    static void putContactsInAccount(Context context) {
        ContentValues account = new ContentValues();
        account.put("account_name", ACCOUNT_NAME);
        account.put("account_type", ACCOUNT_TYPE);
        context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, account, null, null);
    }

    /** A call in the phone's call log; returns its uri. */
    static Uri addCall(Context context, String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 65);
        return context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Lets the worker threads and then the main thread run what they have been given. */
    static void settle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Settles until the condition holds, for work on threads of their own (AsyncTask); 5 s at most. */
    static void settleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
    }

    /** Opens the page's options menu; its items are the grid's children, tagged with their titles. */
    static GridView openOptionsMenu(Activity page) {
        page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.root);
        shadowOf(grid).populateItems();
        return grid;
    }

    /** Opens the page's options menu and taps the item with the given title. */
    static void optionsMenu(Activity page, int title) {
        GridView grid = openOptionsMenu(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Integer.valueOf(title).equals(grid.getChildAt(i).getTag())) {
                grid.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Hands a result to the embedded page that asked for it, through its host's routing
     * (ActivityGroup's dispatchActivityResult with the page's id).
     */
    static void deliverResult(Activity host, String page, int request, Intent data) throws Exception {
        Method result = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
        result.setAccessible(true);
        result.invoke(host, page, request, Activity.RESULT_OK, data, null, "result");
    }

    /** The launcher, settled, with the page of the given activity class shown. */
    static Activity openPage(Class<? extends Activity> page, int index) {
        EntryPointActivity host = StartTest.launch(new Intent(Intent.ACTION_MAIN)).get();
        StartTest.pages(host).scrollToPage(index);
        settle();
        return host.getLocalActivityManager().getActivity(page.getName());
    }
}
