/*
 * Builds a tree of accounts, their contact groups and each group's contacts from the contacts
 * provider, and adds or removes group memberships. loadAccounts drives the build: it gathers the
 * accounts, then for each one calls loadGroups, which fills the account's items, before
 * assignGroupMembers, which reads them, so that order must hold. A shallow copy of the loader's
 * contact map loses every contact placed under some account, and whatever is left goes into a
 * synthetic account appended last. The static add and remove methods write membership rows keyed
 * by raw contact id, using a contact id to raw contact id map such as the one mapRawContactIds
 * builds.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.prisavik.android.app.quickcontact.data.ContactEntry;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.ContactSorter;
import com.prisavik.android.app.quickcontact.data.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactGroupManager
{
    private ContactListLoader listLoader;
    private Context context;

    public ContactGroupManager(ContactListLoader newListLoader, Context context)
    {
        this.listLoader = newListLoader;
        this.context = context;
    }

    /**
     * Inserts one group-membership data row per contact, with the group id in data1 and the
     * contact's raw contact id looked up in aRawContactMap by contact id. Each contact id must be
     * a key there, since a missing one unboxes null and throws. Returns the number of contacts
     * passed in, not a count of confirmed inserts.
     */
    public static int addToGroups(Context context,
                                  ContactRecord[] aContactArray,
                                  ContactEntry contactGroup, HashMap aRawContactMap)
    {
        int result = aContactArray.length;
        ContentValues aValue = new ContentValues();
        Integer aGroupID     = contactGroup.id;
        ContentResolver aCR  = context.getContentResolver();

        for (ContactRecord aContact : aContactArray)
        {
            aValue.put("data1", aGroupID); // ContactsContract.Data.DATA1
            aValue.put("raw_contact_id",
                       ((Long) aRawContactMap.get(aContact.id)).toString());
            aValue.put("mimetype",
                       "vnd.android.cursor.item/group_membership"); // ContactsContract.Data.MIMETYPE
            aCR.insert(ContactsContract.Data.CONTENT_URI, aValue);
            // One ContentValues is reused for every row, so it is cleared after each insert to
            // start the next row empty.
            aValue.clear();
        }
        return result;
    }

    /**
     * Maps contact id to raw contact id for the non-deleted raw contacts of one account, both
     * boxed as Long so lookups with a Long contact id match. If a contact has several raw contacts
     * in the account, the row read last wins.
     */
    public static HashMap mapRawContactIds(Context context, String name, String type)
    {
        ContentResolver aResolver = context.getContentResolver();
        Cursor aCursor = aResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                         new String[]{"contact_id", "_id"},
                                         "account_name=? and account_type=? and deleted=0",
                                         new String[]{name, type}, null);
        HashMap aMap = new HashMap(aCursor.getCount());
        while (aCursor.moveToNext())
            aMap.put((long) aCursor.getInt(0), (long) aCursor.getInt(1));
        aCursor.close();
        return aMap;
    }

    /**
     * Replaces the account's items with its non-deleted groups in _id order, each built with
     * whether group_visible is 1, followed by one extra entry with id -1 and no title that stands
     * for contacts in no group.
     */
    private static void loadGroups(StringPair account, Context aContext)
    {
        Cursor aGroupCursor = aContext.getContentResolver().query(
            ContactsContract.Groups.CONTENT_URI,
            new String[]{"_id", "title", "sourceid", "group_visible"},
            "account_name=? and account_type=? and deleted=?",
            new String[]{account.first, account.second, "0"}, "_id");

        int aCount = aGroupCursor.getCount();
        ArrayList<ContactEntry> groupList = new ArrayList<ContactEntry>(aCount + 1);

        if (aCount != 0)
            while (aGroupCursor.moveToNext())
                groupList.add(new ContactEntry(account,
                                               aGroupCursor.getInt(0),
                                               aGroupCursor.getString(1),
                                               aGroupCursor.getString(2),
                                               -1,
                                               aGroupCursor.getInt(3) == 1));

        aGroupCursor.close();

        // Ungrouped contacts count as visible unless the account has a settings row whose
        // ungrouped_visible is not 1.
        boolean groupVisible = true;
        Cursor aSettingCursor = aContext.getContentResolver().query(
            ContactsContract.Settings.CONTENT_URI, new String[]{"ungrouped_visible"},
            "account_name=? and account_type=?",
            new String[]{account.first, account.second}, null);

        if (aSettingCursor.moveToNext())
            groupVisible = (aSettingCursor.getInt(0) == 1);

        groupList.add(new ContactEntry(account, -1, null, null, -1, groupVisible));
        account.items = groupList;
        aSettingCursor.close();
    }

    /**
     * Fills each group's children for one account and removes every contact it places from
     * aCopyContactMap. It starts from every contact id with a non-deleted raw contact in the
     * account and strikes out each id found in a membership row of one of the account's groups.
     * The ids left over go to the id -1 entry, whose level is set to their count.
     */
    private static void assignGroupMembers(StringPair account, HashMap aContactMap,
                                           HashMap aCopyContactMap, Context context)
    {
        Cursor aContactCursor = context.getContentResolver().query(
            ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id"},
            "account_name=? and account_type=? and deleted=0",
            new String[]{account.first, account.second}, null);

        HashSet<Long> ungroupedContactIdSet =
            new HashSet<Long>(aContactCursor.getCount());
        while (aContactCursor.moveToNext())
            ungroupedContactIdSet.add(aContactCursor.getLong(0));
        aContactCursor.close();

        HashMap groupMap = new HashMap();
        // The map also holds the id -1 entry that loadGroups appended, which is looked up by that
        // id further down.
        for (ContactEntry aGroup : (ArrayList<ContactEntry>) account.items)
            groupMap.put(aGroup.id, aGroup);

        ArrayList groupList = account.items;
        int groupCount = 0;
        if (groupList != null)
        {
            groupCount = account.items.size();
            if (groupCount != 0)
            {
                StringBuilder aSBuilder = new StringBuilder();
                // The group ids are written into the selection itself, so groups 3 and 7 plus the
                // ungrouped entry give "mimetype=? and data1 in (3,7,-1)"; only the mimetype is a
                // bound argument.
                aSBuilder.append("mimetype").append("=? and ").append("data1")
                         .append(" in (");
                for (int i = 0; i < groupCount; i++)
                {
                    ContactEntry aCurrentGroup = (ContactEntry) groupList.get(i);
                    // Every group, the id -1 entry included, starts with an empty child list, so a
                    // group with no members ends with an empty list rather than null.
                    aCurrentGroup.children = new ArrayList<ContactRecord>();
                    if (i != 0)
                        aSBuilder.append(',');
                    aSBuilder.append(aCurrentGroup.id);
                }
                aSBuilder.append(")");

                Cursor aMemberCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"},
                    aSBuilder.toString(),
                    new String[]{"vnd.android.cursor.item/group_membership"}, null);

                while (aMemberCursor.moveToNext())
                {
                    Integer groupId   = aMemberCursor.getInt(1);
                    Long    contactId = aMemberCursor.getLong(0);

                    ContactEntry targetGroup = (ContactEntry) groupMap.get(groupId);
                    ContactRecord aContact;
                    if (targetGroup != null)
                    {
                        aContact = (ContactRecord) aContactMap.get(contactId);
                        if (aContact != null)
                            targetGroup.children.add(aContact);
                    }
                    // The id is struck out even when the contact is missing from aContactMap, so
                    // such a contact counts neither as grouped nor as ungrouped.
                    ungroupedContactIdSet.remove(contactId);
                    aCopyContactMap.remove(contactId);
                }
                aMemberCursor.close();
            }
        }

        ContactRecord aContactRecord;
        int unmatchedCount = ungroupedContactIdSet.size();
        if (unmatchedCount != 0)
        {
            ContactEntry ungroupEntry =
                (ContactEntry) groupMap.get(-1);
            ArrayList<ContactRecord> ungrouped =
                new ArrayList<ContactRecord>(unmatchedCount);

            for (Long contactId : ungroupedContactIdSet)
            {
                aContactRecord = (ContactRecord) aContactMap.get(contactId);
                if (aContactRecord != null)
                {
                    ungrouped.add(aContactRecord);
                    aCopyContactMap.remove(contactId);
                }
            }
            if (ungrouped.size() != 0)
            {
                ungroupEntry.children = ungrouped;
                ungroupEntry.level    = ungrouped.size();
            }
        }

        // Each non-empty child list is sorted in place once all membership rows have been applied.
        if (groupList != null)
            for (ContactEntry aGroup : (ArrayList<ContactEntry>) groupList)
                if (aGroup.children != null && aGroup.children.size() != 0)
                    ContactSorter.sortContacts(aGroup.children);
    }

    /**
     * Deletes the group-membership rows that tie each contact's raw contact id, its contact id and
     * the group id together, and sums the counts the provider reports, so the result can be below
     * the number of contacts. As in addToGroups, each contact id must be a key of aRawContactMap.
     */
    public static int removeFromGroups(Context context,
                                       ContactRecord[] aContactArray,
                                       ContactEntry contactGroup, HashMap aRawContactMap)
    {
        ContentResolver aCR = context.getContentResolver();
        String groupIdStr   = String.valueOf(contactGroup.id);
        String[] args       = new String[3];
        int totalRemoved   = 0;

        for (ContactRecord aContact : aContactArray)
        {
            args[0] = ((Long) aRawContactMap.get(aContact.id)).toString();
            args[1] = String.valueOf(aContact.id);
            args[2] = groupIdStr;
            totalRemoved += aCR.delete(ContactsContract.Data.CONTENT_URI,
                "mimetype=\"vnd.android.cursor.item/group_membership\" and raw_contact_id=? and contact_id=? and data1=?",
                args);
        }
        return totalRemoved;
    }

    /**
     * Splits the account's contacts into the group's members and the rest. The first element is
     * the group's own children list; the second is a new list of contacts that have a non-deleted
     * raw contact in the account, are in the loader's map and are not in the group. The second
     * list comes from HashMap values, so its order is not defined.
     */
    public final Pair splitGroupMembers(ContactEntry contactGroup, String aAccountName, String aAccountType)
    {
        ContentResolver aCR  = context.getContentResolver();
        HashMap aContactMap  = this.listLoader.getContactMap();
        Cursor  aCursor = aCR.query(ContactsContract.RawContacts.CONTENT_URI,
                                    new String[]{"contact_id"},
                                    "account_name=? and account_type=? and deleted=0",
                                    new String[]{String.valueOf(aAccountName),
                                                 String.valueOf(aAccountType)}, null);

        int rowCount = aCursor.getCount();
        HashMap aMap = (rowCount == 0)
                           ? new HashMap(0)
                           : new HashMap(rowCount);
        while (aCursor.moveToNext())
        {
            Long aContactId = aCursor.getLong(0);
            ContactRecord aContactRecord = (ContactRecord) aContactMap.get(aContactId);
            if (aContactRecord != null)
                aMap.put(aContactId, aContactRecord);
        }
        aCursor.close();

        for (ContactRecord aContact : (ArrayList<ContactRecord>) contactGroup.children)
            aMap.remove(aContact.id);

        return new Pair(contactGroup.children, new ArrayList(aMap.values()));
    }

    /**
     * Returns each account known to AccountManager or named by a non-deleted group, with its
     * groups and members filled in, plus a trailing synthetic account when some contacts belong to
     * none of them. Apart from that last entry, array order follows HashMap iteration and is not
     * defined.
     */
    public final StringPair[] loadAccounts()
    {
        Account[] aAccountArray =
            AccountManager.get(this.context).getAccounts();
        HashMap aMap = new HashMap();

        for (Account aAccount : aAccountArray)
        {
            StringPair aEntry =
                new StringPair(aAccount.name, aAccount.type);
            // Keys join name and type with "&", so an account named "work" of type "local" becomes
            // "work&local", and the same pair found again in the groups table is not added a
            // second time.
            aMap.put(aAccount.name + "&" + aAccount.type, aEntry);
        }

        Cursor aCursor = this.context.getContentResolver().query(
            ContactsContract.Groups.CONTENT_URI,
            new String[]{"account_name", "account_type"},
            "deleted=0", null, null);

        while (aCursor.moveToNext())
        {
            String aName = aCursor.getString(0);
            String aType = aCursor.getString(1);
            // Groups with neither name nor type are skipped; if only one of them is null, the key
            // holds the text "null" in its place.
            if (aName == null && aType == null)
                continue;
            String key = aName + "&" + aType;
            if (aMap.get(key) == null)
                aMap.put(key, new StringPair(aName, aType));
        }
        aCursor.close();

        StringPair[] accountPairs =
            (StringPair[]) aMap.values().toArray(
                new StringPair[aMap.size()]);
        HashMap aAllContactMap   = this.listLoader.getContactMap();
        // The clone is shallow: removing entries from it leaves the loader's cached map untouched,
        // while both share the same ContactRecord objects.
        HashMap aCopyContactMap  = (HashMap) aAllContactMap.clone();
        new ContactSorter();

        for (StringPair aPair : accountPairs)
        {
            loadGroups(aPair, this.context);
            assignGroupMembers(aPair, aAllContactMap, aCopyContactMap, this.context);
        }

        // Contacts still in the copy matched no account; they go into one group with id -1, built
        // with their count and false, under an account whose name and type are null.
        if (aCopyContactMap.size() != 0)
        {
            StringPair aSyntheticAccount =
                new StringPair(null, null);
            ContactEntry virtualGroup = new ContactEntry(
                aSyntheticAccount, -1, null, null, aCopyContactMap.size(), false);
            aSyntheticAccount.items = new ArrayList<ContactEntry>(1);
            aSyntheticAccount.items.add(virtualGroup);
            virtualGroup.children =
                new ArrayList<ContactRecord>(aCopyContactMap.values());
            ContactSorter.sortContacts(virtualGroup.children);

            StringPair[] extended =
                new StringPair[accountPairs.length + 1];
            System.arraycopy(accountPairs, 0, extended, 0, accountPairs.length);
            extended[accountPairs.length] = aSyntheticAccount;
            accountPairs = extended;
        }
        return accountPairs;
    }
}
