/*
 * Routes each uri through MATCHER to a table or view. Contact reads go to the contacts view, data
 * reads go to view_data, which joins each data row to its raw contact and contact, and
 * phone_lookup is answered row by row in lookup. Every insert, update and delete notifies
 * Contacts.CONTENT_URI, and each query cursor watches that uri.
 */
package com.prisavik.android.app.quickcontact.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Raw contacts, their data rows, groups and the per-account settings are stored in an
 * in-memory SQLite database; each raw contact is its own contact, and the contact columns
 * (display_name, photo_id, has_phone_number, in_visible_group, ...) are derived from its rows by
 * views. It starts empty.
 */
public class ContactsStandIn extends ContentProvider {
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String PHOTO = "vnd.android.cursor.item/photo";
    private static final String MEMBER = "vnd.android.cursor.item/group_membership";

    private static final int CONTACTS = 1, CONTACT = 2, STREQUENT = 3, RAW = 4, RAW_ONE = 5, DATA = 6,
            DATA_ONE = 7, PHONES = 8, LOOKUP = 9, GROUPS = 10, GROUP = 11, SETTINGS = 12;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/strequent", STREQUENT);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ONE);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/#", DATA_ONE);
        MATCHER.addURI(a, "phone_lookup/*", LOOKUP);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP);
        MATCHER.addURI(a, "settings", SETTINGS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_name TEXT, account_type TEXT, sourceid TEXT, deleted INTEGER DEFAULT 0, "
                + "starred INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, "
                + "times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, "
                + "aggregation_mode INTEGER DEFAULT 0, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, "
                + "is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, sourceid TEXT, "
                + "system_id TEXT, notes TEXT, group_visible INTEGER DEFAULT 1, account_name TEXT, "
                + "account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER DEFAULT 1)");
        String rowOf = " FROM data d WHERE d.raw_contact_id=r._id AND d.mimetype=";
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, "
                + "CAST(r._id AS TEXT) AS lookup, r.starred AS starred, r.custom_ringtone AS custom_ringtone, "
                + "r.send_to_voicemail AS send_to_voicemail, r.times_contacted AS times_contacted, "
                + "r.last_time_contacted AS last_time_contacted, "
                + "(SELECT COALESCE(d.data1, TRIM(COALESCE(d.data2, '') || ' ' || COALESCE(d.data3, '')))"
                + rowOf + "'" + NAME + "' LIMIT 1) AS display_name, "
                + "(SELECT d._id" + rowOf + "'" + PHOTO + "' AND d.data15 IS NOT NULL LIMIT 1) AS photo_id, "
                + "EXISTS (SELECT 1" + rowOf + "'" + PHONE + "') AS has_phone_number, "
                + "CASE WHEN EXISTS (SELECT 1" + rowOf + "'" + MEMBER + "') "
                + "THEN EXISTS (SELECT 1 FROM data d JOIN groups g ON g._id=d.data1 WHERE d.raw_contact_id=r._id "
                + "AND d.mimetype='" + MEMBER + "' AND g.group_visible=1 AND g.deleted=0) "
                + "ELSE COALESCE((SELECT s.ungrouped_visible FROM settings s WHERE s.account_name IS r.account_name "
                + "AND s.account_type IS r.account_type), 1) END AS in_visible_group "
                + "FROM raw_contacts r WHERE r.deleted=0");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, "
                + "r.account_type AS account_type, c.display_name AS display_name, c.photo_id AS photo_id, "
                + "c.starred AS starred, c.in_visible_group AS in_visible_group, c.lookup AS lookup, "
                + "c.has_phone_number AS has_phone_number, c.custom_ringtone AS custom_ringtone "
                + "FROM data d JOIN raw_contacts r ON r._id=d.raw_contact_id JOIN contacts c ON c._id=r.contact_id");
        return true;
    }

    /** The row the uri's id names, within the caller's selection. */
    private static String byId(Uri uri, String selection) {
        return TableStandIn.join("_id=" + ContentUris.parseId(uri), selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                cursor = db.query("contacts", projection, selection, args, null, null, sortOrder);
                break;
            case CONTACT:
                cursor = db.query("contacts", projection, byId(uri, selection), args,
                        null, null, sortOrder);
                break;
            case STREQUENT:
                cursor = db.query("contacts", projection, TableStandIn.join("starred=1 OR times_contacted>0", selection), args,
                        null, null, "starred DESC, times_contacted DESC, display_name");
                break;
            case RAW:
                cursor = db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
                break;
            case RAW_ONE:
                cursor = db.query("raw_contacts", projection, byId(uri, selection),
                        args, null, null, sortOrder);
                break;
            case DATA:
                cursor = db.query("view_data", projection, selection, args, null, null, sortOrder);
                break;
            case DATA_ONE:
                cursor = db.query("view_data", projection, byId(uri, selection), args,
                        null, null, sortOrder);
                break;
            case PHONES:
                cursor = db.query("view_data", projection, TableStandIn.join("mimetype='" + PHONE + "'", selection), args,
                        null, null, sortOrder);
                break;
            case LOOKUP:
                cursor = lookup(uri.getLastPathSegment(), projection);
                break;
            case GROUPS:
                cursor = db.query("groups", projection, selection, args, null, null, sortOrder);
                break;
            case GROUP:
                cursor = db.query("groups", projection, byId(uri, selection), args,
                        null, null, sortOrder);
                break;
            case SETTINGS:
                cursor = db.query("settings", projection, selection, args, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
        return cursor;
    }

    /** The contacts holding a number equal to the given one, one row per matching number. */
    private Cursor lookup(String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[] {"_id", "display_name", "type", "label",
                "number", "photo_id", "lookup", "starred", "custom_ringtone", "in_visible_group"};
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor phones = db.query("view_data", null, "mimetype=?", new String[] {PHONE}, null, null, "_id")) {
            while (phones.moveToNext()) {
                String stored = phones.getString(phones.getColumnIndexOrThrow("data1"));
                if (!PhoneNumberUtils.compare(stored, number)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String column = "_id".equals(columns[i]) ? "contact_id" : "number".equals(columns[i]) ? "data1"
                            : "type".equals(columns[i]) ? "data2" : "label".equals(columns[i]) ? "data3" : columns[i];
                    int index = phones.getColumnIndex(column);
                    row[i] = index < 0 ? null : phones.getString(index);
                }
                result.addRow(row);
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW:
                id = db.insert("raw_contacts", null, values);
                // Copying _id into contact_id makes each raw contact its own contact, unlike the
                // platform provider, which aggregates matching raw contacts into one contact; here
                // two raw contacts for the same person stay two contacts.
                db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] {id});
                break;
            case DATA:
                id = db.insert("data", null, values);
                break;
            case GROUPS:
                id = db.insert("groups", null, values);
                break;
            case SETTINGS:
                id = db.insert("settings", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT:
                count = 0;
                try (Cursor ids = query(uri, new String[] {"_id"}, selection, args, null)) {
                    while (ids.moveToNext()) {
                        count += db.update("raw_contacts", values, "_id=?", new String[] {ids.getString(0)});
                    }
                }
                break;
            case RAW:
                count = db.update("raw_contacts", values, selection, args);
                break;
            case DATA:
                count = db.update("data", values, selection, args);
                break;
            case DATA_ONE:
                count = db.update("data", values, byId(uri, selection), args);
                break;
            case GROUPS:
                count = db.update("groups", values, selection, args);
                break;
            case GROUP:
                count = db.update("groups", values, byId(uri, selection), args);
                break;
            case SETTINGS:
                count = db.update("settings", values, selection, args);
                if (count == 0) {
                    db.insert("settings", null, values);
                    count = 1;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChanged();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACT:
                count = removeRawContacts(byId(uri, null), null);
                break;
            case RAW:
                count = removeRawContacts(selection, args);
                break;
            case RAW_ONE:
                count = removeRawContacts(byId(uri, selection), args);
                break;
            case DATA:
                count = db.delete("data", "_id IN (SELECT _id FROM view_data"
                        + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", args);
                break;
            case DATA_ONE:
                count = db.delete("data", byId(uri, null), null);
                break;
            case GROUPS:
                count = db.delete("groups", selection, args);
                break;
            case GROUP:
                count = db.delete("groups", byId(uri, null), null);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChanged();
        return count;
    }

    /** Removes the raw contacts and their data rows, as a delete without a sync adapter ends up. */
    private int removeRawContacts(String selection, String[] args) {
        String ids = "SELECT _id FROM raw_contacts" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection);
        db.delete("data", "raw_contact_id IN (" + ids + ")", args);
        return db.delete("raw_contacts", "_id IN (" + ids + ")", args);
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // This provider reports no MIME type for any uri, unlike the platform contacts provider,
        // which returns types such as vnd.android.cursor.dir/contact.
        return null;
    }
}
