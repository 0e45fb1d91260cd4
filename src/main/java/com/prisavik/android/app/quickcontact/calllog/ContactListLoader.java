/*
 * Loads every contact that passes the current display settings into ContactRecord objects holding
 * id, photo id, display name, sort key and phone numbers, and caches both a sorted list and an id
 * to record map in CallCache under a key built from the settings. getAllContacts builds both on a
 * cache miss while holding the cache lock, and getContactMap and the favourites queries read
 * through it. Sort keys come from a SearchMatcher chosen by the settings' language and are
 * recomputed from given and family names when a sorting field is set. buildSections then cuts a
 * sorted list into labelled runs.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.data.ContactGroup;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSectionList;
import com.prisavik.android.app.quickcontact.data.ContactSorter;
import com.prisavik.android.app.quickcontact.lookup.SearchMatcher;
import com.prisavik.android.app.quickcontact.setting.SettingsBase;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactListLoader
{
    /**
     * Used only by loadContacts, which reads column 0 as the contact id and column 1 as the
     * starred flag.
     */
    private static final String[] PROJECTION = new String[]{
        "_id",             // ContactsContract.Contacts._ID
        "starred",         // ContactsContract.Contacts.STARRED
        "display_name"     // ContactsContract.Contacts.DISPLAY_NAME
    };

    private Context context;
    private SettingsBase settings;
    private CallCache cache;
    /**
     * Scratch builder shared by getAllContacts and fillDisplayNames, both for the selection string
     * and for sort-key conversion; each use resets its length first.
     */
    private StringBuilder nameBuilder = new StringBuilder();
    private ArrayList phoneNumbers = new ArrayList();
    private final String unknownName;
    private DisplayKey cacheKey;

    public ContactListLoader(SettingsBase settings, Context context, CallCache cache)
    {
        if (settings == null || cache == null)
            throw new RuntimeException("Setting or cache is null " + settings + "," + cache);

        this.settings  = settings;
        this.context   = context;
        this.cacheKey  = new DisplayKey();
        this.cache     = cache;
        this.unknownName = context.getString(R.string.unknown);
    }

    /**
     * Cuts a list sorted by sortKey into consecutive runs keyed by each sortKey's first character.
     * A run of one uppercase letter A to Z is labelled with that letter, a run of digits is
     * labelled "0", and a run of any other characters, lowercase letters and spaces included, is
     * labelled "@" and ends at the next uppercase letter or digit. The keys "Amy", "Ann", "Bob",
     * "3rd" in that order give A [Amy, Ann], B [Bob], 0 [3rd]. Every sortKey must be non-empty,
     * and a label can recur in separate groups if equal first characters are not adjacent.
     */
    public static ContactSectionList buildSections(ArrayList aRecords)
    {
        ContactSectionList result = new ContactSectionList();
        ArrayList chunk;
        char currentLetter;
        int i = 0;
        int total = aRecords.size();

        while (i < total)
        {
            currentLetter = ((ContactRecord) aRecords.get(i)).sortKey.charAt(0);

            if (currentLetter < 'A' || currentLetter > 'Z')
            {
                if (currentLetter >= '0' && currentLetter <= '9')
                {
                    char c;
                    int end = i;
                    while (end < total)
                    {
                        c = ((ContactRecord) aRecords.get(end)).sortKey.charAt(0);
                        if (c < '0' || c > '9') break;
                        end++;
                    }
                    chunk = new ArrayList(aRecords.subList(i, end));
                    i = end;
                    result.addGroup(new ContactGroup(chunk, "0"));
                }
                else
                {
                    char c;
                    // Starting one past i means the run always holds at least the current record.
                    int end = i + 1;
                    while (end < total)
                    {
                        c = ((ContactRecord) aRecords.get(end)).sortKey.charAt(0);
                        boolean isUpper = c >= 'A' && c <= 'Z';
                        boolean isDigit = c >= '0' && c <= '9';
                        if (isUpper || isDigit) break;
                        end++;
                    }
                    chunk = new ArrayList(aRecords.subList(i, end));
                    i = end;
                    result.addGroup(new ContactGroup(chunk, "@"));
                }
            }
            else
            {
                char letter = currentLetter;
                // i is moved past the run's first record before the scan, which is why the sublist
                // starts at i - 1.
                i++;
                char label = currentLetter;
                int end = i;
                while (end < total)
                {
                    currentLetter = ((ContactRecord) aRecords.get(end)).sortKey.charAt(0);
                    if (letter != currentLetter) break;
                    end++;
                }
                chunk = new ArrayList(aRecords.subList(i - 1, end));
                i = end;
                result.addGroup(new ContactGroup(chunk, String.valueOf(label)));
            }
        }
        return result;
    }

    // favsOnly=true  → starred contacts (field 1 == 1)
    // favsOnly=false → non-starred contacts
    private ArrayList loadContacts(boolean favsOnly)
    {
        // Reads the provider's starred and frequently contacted list and keeps only contacts
        // present in the cached map, so non-favourites here are frequent contacts that are not
        // starred rather than every other contact; the result is sorted.
        ArrayList filtered = new ArrayList(20);
        HashMap allContacts = this.getContactMap();

        Cursor aCursor = this.context.getContentResolver().query(
            ContactsContract.Contacts.CONTENT_STREQUENT_URI, PROJECTION, null, null, null);

        while (aCursor.moveToNext())
        {
            ContactRecord contact = (ContactRecord) allContacts.get(aCursor.getLong(0));
            if (contact == null)
                continue;

            if (aCursor.getInt(1) == 1)
            {
                if (favsOnly)
                    filtered.add(contact);
            }
            else
            {
                if (!favsOnly)
                    filtered.add(contact);
            }
        }
        aCursor.close();
        ContactSorter.sortContacts(filtered);
        return filtered;
    }

    /**
     * Overwrites display names and sort keys with names rebuilt from structured-name rows, where
     * data2 is the given name and data3 the family name. nameOrder 2 puts the given name first and
     * 1 the family name first, with one space between them when both are present: given "Ann" and
     * family "Lee" give "Ann Lee" or "Lee Ann". Rows for contacts outside aMap are skipped, a row
     * with both parts empty leaves the record unchanged, and when a contact has several name rows
     * the last one wins.
     */
    private void fillDisplayNames(HashMap aMap, int nameOrder, Context context)
    {
        Cursor aCursor = context.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            new String[]{"contact_id", "data2", "data3"},
            "mimetype=?",
            new String[]{"vnd.android.cursor.item/name"},
            null);

        this.phoneNumbers.clear();
        SearchMatcher aMatcher = SearchMatcher.forLanguage(this.settings.getLanguage());
        StringBuilder aSBuilder = this.nameBuilder;
        CharArrayBuffer firstBuf = new CharArrayBuffer(20);
        CharArrayBuffer lastBuf  = new CharArrayBuffer(20);

        while (aCursor.moveToNext())
        {
            Long    contactId = aCursor.getLong(0);
            ContactRecord contact = (ContactRecord) aMap.get(contactId);
            if (contact == null)
                continue;

            if (nameOrder == 2)
            {
                aCursor.copyStringToBuffer(1, firstBuf);
                aCursor.copyStringToBuffer(2, lastBuf);
            }
            else if (nameOrder == 1)
            {
                aCursor.copyStringToBuffer(2, firstBuf);
                aCursor.copyStringToBuffer(1, lastBuf);
            }

            aSBuilder.setLength(0);
            boolean gotName = false;
            if (firstBuf.sizeCopied != 0)
            {
                aSBuilder.append(firstBuf.data, 0, firstBuf.sizeCopied);
                gotName = true;
            }
            if (lastBuf.sizeCopied != 0)
            {
                if (gotName)
                    aSBuilder.append(' ');
                aSBuilder.append(lastBuf.data, 0, lastBuf.sizeCopied);
                gotName = true;
            }
            if (gotName)
            {
                contact.displayName = aSBuilder.toString();
                // convert writes into the builder it is given, so the builder is emptied again
                // after the name has been read out of it.
                aSBuilder.setLength(0);
                CharSequence converted = aMatcher.convert(contact.displayName, aSBuilder);
                contact.sortKey = converted.toString();
            }
        }
        aCursor.close();
        aSBuilder.setLength(0);
    }

    /**
     * Stores each contact's numbers as an array with the primary number first, relying on the sort
     * by contact id and then is_primary descending to keep all rows of one contact adjacent. Rows
     * (5, a), (5, b), (9, c) give contact 5 [a, b] and contact 9 [c].
     */
    private void fillPhoneNumbers(HashMap aMap, Context context)
    {
        Cursor aCursor = context.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            new String[]{"contact_id", "data1"},
            "mimetype=?",
            new String[]{"vnd.android.cursor.item/phone_v2"},
            "contact_id asc, is_primary desc");

        // An empty result returns here, since reading the first row's id below needs at least one
        // row.
        if (aCursor.getCount() == 0)
        {
            aCursor.close();
            return;
        }

        ArrayList numberList = this.phoneNumbers;
        numberList.clear();
        aCursor.moveToNext();
        Long contactId = aCursor.getLong(0);
        // The first id is peeked and the cursor stepped back so the loop below also processes the
        // first row.
        aCursor.moveToPrevious();

        // Rows are ordered by contact id; collect numbers until the id changes
        while (aCursor.moveToNext())
        {
            long nextId = aCursor.getLong(0);
            if (nextId != contactId.longValue())
            {
                ContactRecord contact = (ContactRecord) aMap.get(contactId);
                if (contact != null)
                    contact.phoneNumbers =
                        (String[]) numberList.toArray(new String[numberList.size()]);
                numberList.clear();
                contactId = nextId;
            }
            numberList.add(aCursor.getString(1));
        }

        // The last contact's numbers are never followed by an id change, so they are flushed here.
        if (numberList.size() != 0)
        {
            ContactRecord contact = (ContactRecord) aMap.get(contactId);
            if (contact != null)
                contact.phoneNumbers =
                    (String[]) numberList.toArray(new String[numberList.size()]);
        }
        numberList.clear();
        aCursor.close();
    }

    // ── Public API ─────────────────────────────────────────

    public final ArrayList getAllContacts()
    {
        CallCache cache = this.cache;
        // The lookup and the whole build run under the cache lock, so concurrent callers cannot
        // both build the same entry.
        synchronized (cache.lock)
        {
            this.cacheKey.loadSettings(this.settings);
            ArrayList cached = cache.getList(this.cacheKey);
            if (cached == null)
            {
                SettingsBase aSettings = this.settings;
                this.nameBuilder.setLength(0);

                // Display option 4 keeps only contacts with a phone number, and useGroup keeps
                // only contacts in visible groups; the two conditions are joined with "and" when
                // both apply.
                if (aSettings.contactDisplayOption == 4)
                    this.nameBuilder.append("has_phone_number").append("=1"); // ContactsContract.Contacts.HAS_PHONE_NUMBER

                if (aSettings.useGroup)
                {
                    if (this.nameBuilder.length() != 0)
                        this.nameBuilder.append(" and ");
                    this.nameBuilder.append("in_visible_group").append("=1"); // ContactsContract.Contacts.IN_VISIBLE_GROUP
                }

                // The selection is turned into a string here, before the same builder is reused as
                // scratch space for sort-key conversion.
                Cursor aCursor = this.context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[]{"_id", "photo_id", "display_name"},
                    this.nameBuilder.toString(), null, null);

                int total = aCursor.getCount();
                HashMap aMap = new HashMap(aCursor.getCount());
                StringBuilder aSBuilder = this.nameBuilder;

                if (total != 0)
                {
                    SearchMatcher aMatcher = SearchMatcher.forLanguage(aSettings.getLanguage());
                    while (aCursor.moveToNext())
                    {
                        ContactRecord aRecord = new ContactRecord();
                        aRecord.id      = aCursor.getLong(0);
                        aRecord.photoId = aCursor.getLong(1);
                        aMap.put(aRecord.id, aRecord);
                        String name = aCursor.getString(2);
                        if (name != null && name.length() != 0)
                        {
                            aRecord.displayName = name;
                            aSBuilder.setLength(0);
                            CharSequence converted = aMatcher.convert(name, aSBuilder);
                            aRecord.sortKey = converted.toString();
                        }
                        else
                        {
                            aRecord.displayName = this.unknownName;
                            // A contact without a name shows the unknown-name text and gets a
                            // single space as its sort key, which buildSections places under "@".
                            aRecord.sortKey = " ";
                        }
                    }
                }

                aSBuilder.setLength(0);
                aCursor.close();
                this.fillPhoneNumbers(aMap, this.context);

                // Any nonzero sorting field replaces the provider's display names with names
                // rebuilt from their parts.
                if (this.settings.sortingField != 0)
                    this.fillDisplayNames(aMap, this.settings.sortingField, this.context);

                cached = new ArrayList(aMap.size());
                cached.addAll(aMap.values());
                ContactSorter.sortContacts(cached);
                // The cache keeps both the sorted list and the id map, and getContactMap reads the
                // map back under the same key.
                cache.put(this.cacheKey, cached, aMap);
            }
            return cached;
        }
    }

    /**
     * Returns the cached id to record map for the current settings, building the cache through
     * getAllContacts on a miss; unlike getAllContacts, it reads the cache without taking the lock.
     */
    public final HashMap getContactMap()
    {
        this.cacheKey.loadSettings(this.settings);
        HashMap aMap = this.cache.getMap(this.cacheKey);
        if (aMap == null)
        {
            this.getAllContacts();
            aMap = this.cache.getMap(this.cacheKey);
        }
        return aMap;
    }

    public final ArrayList getFavorites()
    {
        return this.loadContacts(true);
    }

    public final ArrayList getNonFavorites()
    {
        return this.loadContacts(false);
    }
}
