package com.prisavik.android.app.quickcontact.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.ContactPhoneChooser;
import com.prisavik.android.app.quickcontact.data.ContactRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers for contact, call log and intent actions. Several share static scratch buffers,
 * so call them from one thread.
 */
public final class ContactActions {

    /**
     * Used only by formatDuration and cleared after each use. Sharing it means formatDuration is
     * not reentrant.
     */
    private static StringBuilder durationBuilder = new StringBuilder(10);


    /**
     * Get contact id by number.
     * @param context
     * @param number - the query number.
     * @return long - contact id, default is -1 if not found contact.
     */
    public static final long getContactIdByNumber(Context context, String number) {
        Uri uri;
        // Stays -1 for a null number or when the lookup finds no match.
        long contactId = -1;
        if (number == null)
            return contactId;

        uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup._ID }, null, null, null);
        // When several contacts share the number, only the first match is used.
        if (cursor.moveToFirst())
            contactId = cursor.getLong(0);
        cursor.close();
        return contactId;
    }

    /**
     * Format the time by category.
     * @param time - the time value.
     * @param mode - the time display mode.
     * @param context
     * @return CharSequence - formatted time.
     */
    public static final CharSequence formatTimestamp(long time, int mode, Context context) {
        CharSequence result = null;

        // Mode 1 is relative to now, at minute granularity. Any other unlisted mode returns null.
        switch (mode) {
        case 1: // relative time
            result = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            break;

        case 2: // numeric date, 24-hour time
            result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_NUMERIC_DATE);
            break;

        case 3: // abbreviated date, 24-hour time
            result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_ALL);
            break;

        case 4: // numeric date, 12-hour time
            result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_NUMERIC_DATE);
            break;

        case 5: // abbreviated date, 12-hour time
            result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_ALL);
            break;
        }
        return result;
    }

    /**
     * Format the duration value as hh:mm:ss.
     * @param num - duration value in seconds
     * @return String - the formatted duration.
     */
    public static final String formatDuration(int seconds) {
        String result;
        // Zero gives a bare "0", not "00:00:00".
        if (seconds == 0)
            result = "0";
        else {
            // Example: 3725 s gives hour 1 with 125 s left, then minute 2 and second 5, so
            // "01:02:05". Hours of 100 or more print all their digits.
            int hour = seconds / 3600;
            if (hour > 0)
                seconds %= 3600;
            int minute = seconds / 60;
            int second = seconds % 60;

            StringBuilder builder = durationBuilder;
            if (hour > 0) {
                if (hour < 10)
                    builder.append('0');
                builder.append(Integer.toString(hour));
                builder.append(":");
            } else
                builder.append("00:");

            if (minute != 0) {
                if (minute < 10)
                    builder.append('0');
                builder.append(Integer.toString(minute));
                builder.append(":");
            } else
                builder.append("00:");

            if (second != 0) {
                if (second < 10)
                    builder.append('0');
                builder.append(Integer.toString(second));
            } else
                builder.append("00");

            result = builder.toString();
            // Clears the shared builder so the next call starts empty.
            builder.delete(0, builder.length());
        }
        return result;
    }

    /**
     * Get voice mail number.
     * @param context
     * @return voice mail number, null if none is exist
     */
    public static final String getVoicemailNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no voicemail number is available.
        return manager.getVoiceMailNumber();
    }

    /**
     * View the contact in Contacts Application.
     * @param personId - the contact id.
     * @param context
     */
    public static final void viewContact(long personId, Context context) {
        Uri uri;

        uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, personId);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Confirm whether delete the contact.
     * @param contactId - the contact id.
     * @param contact
     * @param context
     */
    public static final void confirmDeleteContact(long contactId, String contact, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // When contact is null, the message without a name is used. Only the OK button deletes.
        builder.setMessage(contact != null ? context.getResources().getString(R.string.confirm_delete_p, contact) :
            context.getResources().getString(R.string.confirm_delete))
            .setPositiveButton(R.string.ok, new DeleteContactListener(contactId, context))
            .setNegativeButton(R.string.cancel, new DismissClickListener());
        builder.create().show();
    }

    /**
     * Do a short vibration.
     * @param activity
     */
    public static final void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The service may be absent, so a null vibrator is skipped. The pulse lasts 30 ms.
        if (vibrator != null)
            vibrator.vibrate(30L);
    }

    /**
     * Sets the same custom ringtone on every listed contact in one update. Does nothing for a null
     * or empty list or a null ringtone.
     */
    public static final void setRingtoneForContacts(Uri ringtoneUri, List<ContactRecord> contacts, Context context) {
        if (contacts == null || contacts.size() == 0 || ringtoneUri == null)
            return;

        ContentValues values = new ContentValues();
        values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        // Builds a selection such as "_id in (3,7,9)" from the ids; they are longs, so no quoting
        // is needed.
        StringBuilder builder = new StringBuilder(Contacts._ID).append(" in (");
        for (ContactRecord contact : contacts) {
            builder.append(contact.id);
            builder.append(',');
        }
        // The list is non-empty here, so there is always a trailing comma to drop.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(')');

        context.getContentResolver().update(Contacts.CONTENT_URI, values, builder.toString(), null);
    }

    /**
     * Add a contact with phone number or edit an existed contact.
     * @param phoneNumber - phone number.
     * @param context
     */
    public static final void addOrEditContact(String phoneNumber, Context context) {
        // Prefers insert-or-edit when a number is given and some activity handles it. Otherwise it
        // falls back to a plain insert, with the number if there is one.
        if (phoneNumber != null && phoneNumber.length() != 0) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.putExtra("phone", phoneNumber);
            intent.setType(Contacts.CONTENT_ITEM_TYPE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() != 0) {
                context.startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_INSERT);
        if (phoneNumber != null && phoneNumber.length() != 0)
            intent.putExtra("phone", phoneNumber);
        intent.setData(Contacts.CONTENT_URI);
        context.startActivity(intent);
    }

    /**
     * Share text with other apps.
     * @param subject - text subject.
     * @param text - text context.
     * @param title - share chooser title.
     * @param context
     */
    public static final void shareText(String subject, String text, String title, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null)
            intent.putExtra(Intent.EXTRA_TEXT, text);
        // Always shows a chooser. A null subject or text leaves that extra unset.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Start Message Activity with all checked contact number.
     * @param contacts - the data collection to iterrate for all the checked contacts.
     */
    public static final void sendSmsToContacts(Collection<ContactRecord> contacts, Context context) {
        StringBuilder builder = new StringBuilder();
        // The scheme ends in ':', so a trailing ';' exists only if a number was added. Example:
        // two contacts give "smsto:555;777".
        builder.append("smsto:");
        for (ContactRecord ci : contacts) {
            String number[] = ci.phoneNumbers;
            // Only each contact's first number is used; contacts without numbers are skipped.
            if (number == null || number.length == 0)
                continue;
            builder.append(number[0]).append(';');
        }
        // there's at lease one number to send sms
        if (builder.charAt(builder.length() - 1) == ';') {
            // delete ";" in the end
            builder.setLength(builder.length() - 1);
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(builder.toString())));
        } else
            ViewInflater.showToast(context, "No contact with number is selected");
    }

    /**
     * Set star for the specified contact.
     * @param select - boolean to check the status whether "do selected".
     * @param personId - contact id.
     */
    public static final void setStarred(boolean select, long personId, Context context) {
        ContentValues values = new ContentValues();
        if (select)
            values.put(Contacts.STARRED, "1");
        else
            values.put(Contacts.STARRED, "0");
        // Writes "1" or "0" to STARRED for this contact id only.
        context.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?", new String[] { String.valueOf(personId) });
    }

    /**
     * To check whether the specified contacts is a favorite one.
     * @param contactId - contact id.
     * @return True - favorite starred, False - not.
     */
    public static final boolean isStarred(Context context, long contactId) {
        Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.STARRED}, Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
        boolean result = false;
        // A missing row, or any value other than 1, counts as not starred.
        if (c.moveToFirst()) {
            if (c.getInt(0) == 1)
                result = true;
        }
        c.close();
        return result;
    }

    /**
     * To edit the contact.
     * @param personId - contact id.
     * @param context
     */
    public static final void editContact(long personId, Context context) {
        Uri uri;

        uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, personId);
        context.startActivity(new Intent(Intent.ACTION_EDIT, uri));
    }

    public static final void clearMissedCallsNotification(Context context) {
        try {
            // mark missed calls as read
            String CALL_PARM[] = new String[] { String.valueOf(Calls.MISSED_TYPE), "1" };
            ContentValues values = new ContentValues(1);
            values.put("new", "0");
            // Marks unread missed calls as read; the arguments fill the type and new placeholders
            // in order.
            context.getContentResolver().update(Calls.CONTENT_URI, values, "type=? and new=?", CALL_PARM);

            // find the nested Stub class and cancel the missed-call notification through reflection
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            Object obj = method.invoke(null, "phone");
            Class clazz = Class.forName("com.b.a.a.a");
            Class stubClass = null;
            for (Class nested : clazz.getDeclaredClasses()) {
                // Uses the first nested class named Stub. If there is none, no notification is
                // cancelled.
                if (nested.getSimpleName().equals("Stub")) {
                    stubClass = nested;
                    break;
                }
            }
            if (stubClass != null) {
                Method asInterface = stubClass.getDeclaredMethod("asInterface", Class.forName("android.os.IBinder"));
                obj = asInterface.invoke(null, obj);
                if (obj != null)
                    obj.getClass().getMethod("cancelMissedCallsNotification").invoke(obj);
            }
        } catch(Throwable e) {
        }
    }

    /**
     * Send an sms to the specified contact.
     * @param number - the contact's number.
     * @param context
     */
    public static final void sendSms(String number, Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
    }

    /**
     * Create a calendar event to give a memo.
     * @param note - the message to store in the event.
     * @param context
     */
    public static final void createEvent(String note, Context context) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", note);
        context.startActivity(intent);
    }

    /**
     * Get a list of numbers with the specified person id.
     * @param personId - this contact's id.
     * @param context
     * @return list of numbers associated with the contact.
     */
    public static final String[] getPhoneNumbers(long personId, Context context) {
        // Fills ViewUtils' shared list and scratch arrays, so this is not reentrant and overwrites
        // their contents.
        ViewUtils.cachedList.clear();
        ArrayList<String> list = ViewUtils.cachedList;
        String[] projection = ViewUtils.scratchStrings2;
        String[] args = ViewUtils.scratchStrings1;
        String selection = "contact_id=?";
        projection[0] = Phone.NUMBER;
        projection[1] = "is_primary";
        args[0] = String.valueOf(personId);
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection, args, null);
        while (cursor.moveToNext()) {
            // Primary numbers go to the front. If several are primary, the last one read comes
            // first.
            if (cursor.getInt(1) != 0)
                // the primary number, try put it the first.
                list.add(0, cursor.getString(0));
            else
                list.add(cursor.getString(0));
        }
        cursor.close();

        String[] result;
        if (list.size() == 0)
            result = ViewUtils.EMPTY_STRINGS;
        else {
            result = new String[list.size()];
            list.toArray(result);
            // Leaves the shared list empty on return.
            list.clear();
        }
        return result;
    }

    /**
     * Show a dialog to choose one number to send an sms to, or send it directly if only one number exists.
     * @param personId - this contact's id.
     * @param context
     */
    public static final void sendSmsToContact(long personId, Context context) {
        // One number sends an SMS at once; several show a chooser; none shows a toast.
        String[] numbers = getPhoneNumbers(personId, context);
        if (numbers.length == 0)
            ViewInflater.showToast(context, R.string.no_phone_found_for_contact);
        else if (numbers.length == 1)
            sendSms(numbers[0], context);
        else
            (new ContactPhoneChooser(context, personId, new SendSmsListener(context))).create().show();
    }

    /**
     * Make a call of the specified number.
     * @param number - could be a SIP address.
     * @param context
     */
    public static final void callNumber(String number, Context context) {
        // ACTION_CALL places the call without a dialer step. The number becomes the tel URI's
        // scheme-specific part.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Show a dialog to choose one number to call or call directly if only one number exists.
     * @param personId - this contact's id.
     */
    public static final void dialContact(long personId, Context context) {
        String[] numbers = getPhoneNumbers(personId, context);
        if (numbers.length == 0)
            ViewInflater.showToast(context, R.string.no_phone_found_for_contact);
        else if (numbers.length == 1) {
            callNumber(numbers[0], context);
        } else
            (new ContactPhoneChooser(context, personId, new CallNumberListener(context))).create().show();
    }

    /**
     * Open the dialer with the specified number.
     * @param number - could be a SIP address, SIP call could be made with the number enclosed with <tt>&lt; &gt;</tt>.
     * @param context
     */
    public static final void dialNumber(String number, Context context) {
        // ACTION_DIAL only fills in the dialer; the user still starts the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Get the contact's name by the specified id.
     * @param personId - this contact's id.
     * @param context
     */
    public static final String getContactName(long personId, Context context) {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, Contacts._ID + "=?", new String[]{String.valueOf(personId)}, null);
        // Reads the name from the first row; stays null when no contact has this id.
        String result = null;
        if (cursor != null) {
            if (cursor.moveToPosition(0))
                result = cursor.getString(0);
            cursor.close();
        }
        return result;
    }

    /**
     * Get the contact's name by the specified phone number.
     * @param number - contact's number.
     * @param context
     */
    public static final String getContactNameByNumber(String number, Context context) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
        String result = null;
        if (cursor != null) {
            // Stays null when no contact has this number.
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Get the contact's card.
     * @param personId - this contact's id.
     * @param context
     */
    public static final String getContactCard(long personId, Context context) {
        ContentResolver resolver = context.getContentResolver();
        StringBuilder sb = new StringBuilder();
        // Collects only raw contacts that are not marked deleted.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, RawContacts.CONTACT_ID + "=" + personId + " and " + RawContacts.DELETED + "=0", null, null);
        if (cursor.getCount() == 0)
            sb.append(context.getString(R.string.no_content));
        else {
            while (cursor.moveToNext()) {
                // Builds "raw_contact_id=4 or raw_contact_id=9" to fetch all their data rows in
                // one query.
                sb.append(Data.RAW_CONTACT_ID).append('=').append(cursor.getLong(0));
                if (!cursor.isLast())
                    sb.append(" or ");
            }
            cursor.close();
            // Sorted by MIME type, so entries of one kind appear together. Kinds not listed below
            // are skipped.
            cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1}, sb.toString(), null, Data.MIMETYPE);
            // The builder is reused for the card text.
            sb.setLength(0);
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                if (type.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
                    sb.append(context.getString(R.string.card_name) + ":" + cursor.getString(1) + "\n");
                else if (type.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                    sb.append(context.getString(R.string.card_phone) + ":" + cursor.getString(1) + "\n");
                else if (type.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE))
                    sb.append(context.getString(R.string.card_email) + ":" + cursor.getString(1) + "\n");
                else if (type.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
                    sb.append(context.getString(R.string.card_company) + ":" + cursor.getString(1) + "\n");
                else if (type.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
                    sb.append(context.getString(R.string.card_address) + ":" + cursor.getString(1) + "\n");
            }
        }
        cursor.close();
        return sb.toString();
    }

    /**
     * Get the display string for an unknown number.
     * @param number - a special presentation number: private, unknown or public payphone.
     * @param context
     * @return display label for the unknown number.
     */
    public static final String getUnknownNumberLabel(String number, Context context) {
        String result;
        // "-2" maps to the private label, "-3" to payphone, and anything else to unknown. The
        // number must not be null.
        if (number.equals("-2"))
            result = context.getString(R.string.private_num);
        else if (number.equals("-3"))
            result = context.getString(R.string.payphone);
        else
            result = context.getString(R.string.unknown);
        return result;
    }
}
