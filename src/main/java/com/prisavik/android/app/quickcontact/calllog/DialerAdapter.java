/*
 * Feeds the dialer's ListView with rows built from the call log and the contact list, and runs its
 * queries as Jobs: a caller queues a Message on the JobHandler, process builds an ArrayList of
 * CallEntry rows for that message code, and complete swaps the list in as the shown entries and
 * redraws. startQuery picks the code from the typed text or, when the text is empty, from
 * settings.dialInitDisplay; tapping a grouped recent-call row opens that group's calls, and
 * restoreSelection returns to the grouped list at the saved scroll spot. When the list is at its
 * top or stops scrolling, call rows in view get a phone lookup (message 101) whose result is
 * cached by number and may rewrite the call log's name fields. CallEntry objects and their lists
 * are pooled through obtainEntry, obtainList and recycleList, so a list handed to recycleList must
 * not be read again.
 */
package com.prisavik.android.app.quickcontact.calllog;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ResourceIds;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.ContextMenuCallback;
import com.prisavik.android.app.quickcontact.common.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.common.ContextMenuBuilder;
import com.prisavik.android.app.quickcontact.common.IpContract;
import com.prisavik.android.app.quickcontact.common.IpPrefixProjection;
import com.prisavik.android.app.quickcontact.activity.CallDetailActivity;
import com.prisavik.android.app.quickcontact.activity.DialerActivity;
import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.util.DeleteDialogs;
import com.prisavik.android.app.quickcontact.util.FuzzyMatcher;
import com.prisavik.android.app.quickcontact.util.ViewUtils;
import com.prisavik.android.app.quickcontact.cellloc.PhoneLocationLookup;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;
import com.prisavik.android.app.quickcontact.data.ContactRecord;
import com.prisavik.android.app.quickcontact.data.holder.CallEntry;
import com.prisavik.android.app.quickcontact.data.holder.PhoneCall;
import com.prisavik.android.app.quickcontact.data.holder.RowViewHolder;
import com.prisavik.android.app.quickcontact.lookup.MatchResult;
import com.prisavik.android.app.quickcontact.lookup.SearchMatcher;
import com.prisavik.android.app.quickcontact.setting.DialSettings;
import com.prisavik.android.app.quickcontact.view.ContactPhotoView;
import com.prisavik.android.app.quickcontact.view.StandAloneImageIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Each entry carries a kind that most handlers branch on: 1 for single call-log rows, 3 for recent
 * calls grouped by name or number, and 2 for contacts.
 */
public final class DialerAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ContextMenuCallback, Job {

	/**
	 * The column order fixes the indexes that entryFromCursor reads: 0 _id, 1 number, 2 date, 4
	 * type, 5 name, 6 numbertype, 7 numberlabel.
	 */
	private static final String[] callLogProjection = new String[] { "_id",
			"number", "date", "duration", "type", "name", "numbertype",
			"numberlabel" };
	private static final Comparator entryComparator = new OrderComparator();
	/**
	 * Message 101 reads these columns by index: 0 _id, 1 display_name, 2 type, 3 label, 4 number,
	 * 5 photo_id.
	 */
	private static String[] phoneLookupProjection = new String[] { "_id",
			"display_name", "type", "label", "number",
			"photo_id"};
	DialerActivity activity;
	
	/**
	 * Grouped recent calls kept between 202 queries; it is guarded by synchronized(this), and
	 * callers only ever get copies, so the cached entries are never shown or recycled by complete.
	 */
	private ArrayList cachedCalls;
	/**
	 * Reused for each search to strip the typed text down to dialable characters.
	 */
	private final StringBuilder digitBuffer = new StringBuilder();
	private int firstVisibleItem;
	private ForegroundColorSpan highlightSpan;
	private JobHandler dispatcher;
	private ListView listView;
	/**
	 * Keyed by number: null means a lookup is queued, PhoneCall.EMPTY means no contact matched,
	 * and any other value is the contact found.
	 */
	private HashMap lookupCache;
	private PhoneLocationLookup cellLocator;
	private ContactPhotoManager photoLoader;
	private ContactListLoader contactSource;
	/**
	 * Cleared before and after each search so that a number appearing in several call-log rows is
	 * matched only once.
	 */
	private HashSet seenNumbers;
	DialSettings settings;
	/**
	 * Set when a grouped row is opened, and read by startQuery and restoreSelection while flag 2
	 * of pendingFlags is set.
	 */
	private CallGroupSelection pendingSelection;
	/**
	 * Bit flags: 1 is set by bindListView so the next startQuery also queues message 3; 2 marks an
	 * open call group.
	 */
	private int pendingFlags;
	/**
	 * Pools fed by recycleList and drained by obtainEntry and obtainList.
	 */
	private ArrayList recycledEntries;
	private ArrayList recycledLists;
	private int visibleItemCount;
	/**
	 * Holds the strings of reused entries until trimMemory or resetSearchState clears it.
	 */
	private ArrayList recycledStrings;
	/**
	 * Rows now shown; replaced in complete, and getCount reports 0 while it is null.
	 */
	private ArrayList entries;

	public DialerAdapter(DialerActivity activity, JobHandler dispatcher, ContactPhotoManager photoManager, ContactListLoader contactListLoader, DialSettings dialSettings)
	{
		pendingFlags = 0;
		seenNumbers = new HashSet(50);
		this.activity = activity;
		this.dispatcher = dispatcher;
		photoLoader = photoManager;
		contactSource = contactListLoader;
		settings = dialSettings;
		
        // The highlight color is the theme color at index 8 of ResourceIds.attrs, or 0 when the
        // theme leaves it unset; recycle releases the TypedArray.
        TypedArray typedarray = activity.getTheme().obtainStyledAttributes(ResourceIds.attrs);
        highlightSpan = new ForegroundColorSpan(typedarray.getColor(8, 0));
        typedarray.recycle();
        recycledEntries = new ArrayList(10 + dialSettings.dialEntryCount);
        recycledLists = new ArrayList(5);
        lookupCache = new HashMap(10 + dialSettings.dialEntryCount);
        recycledStrings = new ArrayList(3000);
	}
	
	/**
	 * Builds a call-log entry from the current cursor row; the caller picks the kind (1 for single
	 * rows, 3 for grouped rows). The date is formatted once here, so a change to dialTimeFormat
	 * only shows in entries built afterwards.
	 */
	private final CallEntry entryFromCursor(Cursor cursor, int type)
	{
		CallEntry entry = obtainEntry();
		entry.kind = type;
		entry.name = cursor.getString(5);
		entry.number = cursor.getString(1);
		entry.numberType = cursor.getInt(6);
		entry.numberLabel = cursor.getString(7);
		entry.callType = cursor.getInt(4);
		entry.dateText = ContactActions.formatTimestamp(cursor.getLong(2), settings.dialTimeFormat, activity).toString();
		entry.rowId = cursor.getInt(0);
		// Call types 1, 2 and 3 select the incoming, outgoing and missed icons; any other type
		// keeps the iconRes that obtainEntry left.
		switch(entry.callType)
		{
		default:
			break;
		case 1:
			entry.iconRes = R.drawable.recent_call_incoming;
			break;
		case 2:
			entry.iconRes = R.drawable.recent_call_outgoing;
			break;
		case 3:
			entry.iconRes = R.drawable.recent_call_missed;
			break;
		}
		return entry;
	}

	/**
	 * Wraps a contact whose name matched; the score is offset by 10000 over the raw match score,
	 * so a match score of 40 becomes 10040 before the entries are sorted with entryComparator.
	 */
	private final CallEntry entryForMatch(ContactRecord contactrecord, MatchResult matchresult, String s)
	{
		CallEntry matchEntry = entryForContact(contactrecord, s);
		matchEntry.nameStart = matchresult.start;
		matchEntry.nameEnd = matchresult.end;
		matchEntry.score = 10000 + matchresult.score;
		return matchEntry;
	}

	/**
	 * With a null number the contact's first phone is used, or "" when it has none; for example
	 * phones {"555", "777"} give "555".
	 */
	private final CallEntry entryForContact(ContactRecord record, String number)
	{
		CallEntry entry = obtainEntry();
		entry.kind = 2;
		entry.name = record.displayName;
		String selectedNumber = ((number == null) ? (record.phoneNumbers.length != 0 ? record.phoneNumbers[0] : "") : number);
		entry.number = selectedNumber;
		entry.photoId = record.photoId;
		entry.rowId = record.id;
		entry.iconRes = R.drawable.icon_dial_small;
		return entry;
	}
	
	/**
	 * Returns the ContactRecord behind a row: by rowId for contacts, and by looking the number up
	 * for call rows; the result is null when the map has no such contact.
	 */
	private Object getEntryData(int pos) {
		CallEntry entry = (CallEntry) getItem(pos);
		Object item = null;
		if (entry.kind == 2) {
			item = contactSource.getContactMap().get(entry.rowId);
		} else if (entry.kind == 1
				|| entry.kind == 3) {
			long id = ContactActions.getContactIdByNumber(activity,
					entry.number);
			if ((item = contactSource.getContactMap().get(id)) == null) {
				// numbers without a stored contact yield null
				new ContactRecord().id = id;
			}
		}

		return item;
	}

	/**
	 * Reads at most dialEntryCount rows as kind 1 entries, newest first as the query orders them;
	 * with dialEntryCount 20 and 500 rows, only the first 20 are read.
	 */
	private final ArrayList readEntries(Cursor cursor)
	{
		ArrayList array;
		if (cursor.getCount() == 0)
			return this.obtainList();
		int max = Math.min(cursor.getCount(), settings.dialEntryCount);
		array = this.obtainList();
		for (int i = 0; i < max; i++)
		{
			cursor.moveToNext();
			array.add(entryFromCursor(cursor, 1));
		}

		cursor.close();
		return array;
	}
	
	/**
	 * Lists one group's calls: it matches on the name column when a name is given, otherwise on
	 * the number column.
	 */
	private final ArrayList queryCallLog(String name, String number)
	{
		Cursor c = activity.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, callLogProjection, (name != null ? "name" : "number") + "=?", new String[] {
				name != null ? name : number
		}, "date DESC");
		ArrayList arraylist = readEntries(c);
		c.close();
		return arraylist;
	}
	
	/**
	 * Appends a fresh pooled copy of each source entry to dest, so the shown list and the cache
	 * never share CallEntry objects.
	 */
	private final ArrayList copyEntries(ArrayList src, ArrayList dest)
	{
		int count = src.size();
		for (int i = 0; i < count; i++)
		{
			CallEntry copyentry = obtainEntry();
			CallEntry srcentry = (CallEntry) src.get(i);
			copyentry.name = srcentry.name;
			copyentry.alias = srcentry.alias;
			copyentry.number = srcentry.number;
			copyentry.numberLabel = srcentry.numberLabel;
			copyentry.numberType = srcentry.numberType;
			copyentry.dateText = srcentry.dateText;
			copyentry.iconRes = srcentry.iconRes;
			copyentry.photoId = srcentry.photoId;
			copyentry.callType = srcentry.callType;
			copyentry.kind = srcentry.kind;
			copyentry.nameStart = srcentry.nameStart;
			copyentry.nameEnd = srcentry.nameEnd;
			copyentry.numberStart = srcentry.numberStart;
			copyentry.numberEnd = srcentry.numberEnd;
			copyentry.score = srcentry.score;
			copyentry.duplicates = srcentry.duplicates;
			copyentry.rowId = srcentry.rowId;
			dest.add(copyentry);
		}

		return dest;
	}
	
	/**
	 * Lookups are keyed by number. A null value is stored before dispatching to mark the lookup as
	 * pending, so containsKey rather than get stops a number being queued twice. The PhoneCall
	 * fields are reused: number carries the logged name, label the number, duration the number
	 * type and location the number label, for the comparison in message 101.
	 */
	private final void lookupNumbers(int first, int total)
	{
		HashMap lookuptable = lookupCache;
		for (int i = 0; i < total; i++)
		{
			CallEntry entry = (CallEntry) getItem(i + first);
			// Only call-log rows (kinds 1 and 3) are looked up, and a number already in the cache,
			// pending or done, is skipped.
			if ((entry.kind != 1 && entry.kind != 3) || lookuptable.containsKey(entry.number))
				continue;
			lookuptable.put(entry.number, null);
			PhoneCall phonecall = new PhoneCall();
			phonecall.number = entry.name;
			phonecall.label = entry.number;
			phonecall.duration = entry.numberType;
			phonecall.location = entry.numberLabel;
			dispatcher.execute(this, Message.obtain(null, 101, phonecall));
		}

	}
	
	/**
	 * Rewrites the text in place through the editable buffer, so the TextView must hold an
	 * Editable (getEditableText returns null otherwise); a null value becomes empty text.
	 */
	private static final void setTextSafely(TextView tv, CharSequence s)
	{
		if (s != null)
			tv.getEditableText().replace(0, tv.getText().length(), s, 0, s.length());
		else
			tv.getEditableText().replace(0, tv.getText().length(), "", 0, 0);
	}
	
	/**
	 * Moves every entry into the entry pool and the emptied list into the list pool.
	 */
	private final void recycleList(ArrayList list)
	{
		if (list == null)
			return;
		if (list != null)
			recycledEntries.addAll(list);
		list.clear();
		recycledLists.add(list);
	}
	
	/**
	 * Groups the call log by logged name, or by number when the name is empty, counting repeats in
	 * duplicates. For rows A, A, B with dialEntryCount 2, the result is A with duplicates 1, then
	 * B; i counts distinct groups only, so repeated rows do not use up the limit.
	 */
	private final ArrayList loadRecentCalls()
	{
		// Reusing the cache skips the call-log query until flushCachedCalls drops it.
		synchronized (DialerAdapter.this) {
			if (cachedCalls != null)
				return copyEntries(cachedCalls, this.obtainList());
		}
		Cursor cursor = activity.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date DESC");
		int count = cursor.getCount();
		ArrayList list;
		if (count == 0)
		{
			cursor.close();
			list = obtainList();
		} else {
			int i = Math.min(count, settings.dialEntryCount);;
			HashMap calls = new HashMap(0);
			ArrayList list1 = obtainList();
			while (i > 0 && cursor.moveToNext())
			{
				String name = cursor.getString(5);
				if (name == null || name.length() == 0)
					name = cursor.getString(1);
				CallEntry entry = (CallEntry) calls.get(name);
				if (entry != null)
				{
					entry.duplicates++;
				} else {
					entry = entryFromCursor(cursor, 3);
					if (entry.name == null || entry.name.length() == 0)
						calls.put(entry.number, entry);
					else
						calls.put(entry.name, entry);
					list1.add(entry);
					i--;
				}
			}
			cursor.close();
			// The cache keeps list1 itself and the caller gets a copy, so recycling the shown list
			// leaves the cache whole.
			synchronized (DialerAdapter.this) {
				cachedCalls = list1;
				list = copyEntries(cachedCalls, this.obtainList());
			}
		}
		return list;
	}

	/**
	 * Reuses the most recently pooled entry and resets every field to its empty value, so no data
	 * from an earlier row carries over; score starts at Integer.MIN_VALUE.
	 */
	private final CallEntry obtainEntry()
	{
		CallEntry entry;
		if (recycledEntries.size() > 0)
		{
			entry = (CallEntry) recycledEntries.remove(-1 + recycledEntries.size());
            // The old strings are held in recycledStrings instead of being dropped right away.
            ArrayList pool = recycledStrings;
			if (pool != null)
			{
				if (entry.name != null)
					pool.add(entry.name);
				if (entry.alias != null)
					pool.add(entry.alias);
				if (entry.number != null)
					pool.add(entry.number);
				if (entry.dateText != null)
					pool.add(entry.dateText);
				if (entry.numberLabel != null)
					pool.add(entry.numberLabel);
			}
			entry.name = null;
			entry.alias = null;
			entry.number = null;
			entry.numberLabel = null;
			entry.numberType = -1;
			entry.dateText = null;
			entry.iconRes = -1;
			entry.photoId = -1L;
			entry.callType = -1;
			entry.kind = -1;
			entry.nameStart = -1;
			entry.nameEnd = -1;
			entry.numberStart = -1;
			entry.numberEnd = -1;
			entry.score = 0x80000000;
			entry.duplicates = 0;
			entry.rowId = -1L;
		}else {
			entry = new CallEntry();
		}
		return entry;
	}
	
	/**
	 * Takes the last pooled list or makes one sized for dialEntryCount; pooled lists arrive empty
	 * because recycleList clears them.
	 */
	private final ArrayList obtainList()
	{
		if (recycledLists.size() > 0)
			return (ArrayList) recycledLists.remove(-1 + recycledLists.size());
		else
			return new ArrayList(this.settings.dialEntryCount);
	}

	/**
	 * Does the work for one queued Message and returns its result, which complete later receives
	 * together with the same Message as the cookie.
	 */
	@Override
	public final Object process(Object o)
	{
		Message message = (Message) o;
		switch (message.what)
		{
		default:
			return null;

		// Clears the missed-call notification; no data comes back.
		case 2:
			ContactActions.clearMissedCallsNotification(activity);
			return null;

		// Creates the cell locator when location display is on and warms the contact list;
		// complete then redraws so locations appear.
		case 3:
			if (settings.locationPopupDismissed)
				cellLocator = PhoneLocationLookup.getInstance(activity);
			contactSource.getAllContacts();
			return null;

		// Typed-text search in three passes that share one dialEntryCount budget: contact names,
		// then contact phone numbers, then call-log numbers.
		case 5:
			String s = (String) message.obj;
			ArrayList list = contactSource.getAllContacts();
			if (s == null)
				return obtainList();
			StringBuilder digitBuilder = digitBuffer;
			if (digitBuilder.length() != 0)
				digitBuilder.setLength(0);
			int charCount = s.length();
			for (int j = 0; j < charCount; j++)
			{
				char c = s.charAt(j);
				// Keeps only 0-9, *, # and +; "12 3a#" becomes "123#", and text with none of these
				// yields an empty list.
				if ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+')
					digitBuilder.append(c);
			}

			String digits = digitBuilder.toString();
			digitBuilder.setLength(0);
			if (digits.length() == 0)
				return obtainList();
			int maxEntries = settings.dialEntryCount;
			ArrayList matches = obtainList();
			SearchMatcher nameMatcher = SearchMatcher.forLanguage(settings.getLanguage());
			int contactCount = list.size();
			boolean firstNumberOnly = settings.dialEnabledFlag;
			int nameMatches = 0;
			int k = 0;
			// Pass one: each contact whose display name matches the digits under the language's
			// SearchMatcher.
			while (k < contactCount && nameMatches < maxEntries)
			{
				ContactRecord contact = (ContactRecord) list.get(k++);
				MatchResult matchCtxName = nameMatcher.match(contact.displayName, digits);
				if (!matchCtxName.matched)
					continue;
                String[] phones = contact.phoneNumbers;
				int phoneLen = phones.length;
				// Each phone of a matched contact adds one entry unless dialEnabledFlag limits it
				// to the first. A contact with several numbers can push the list past
				// dialEntryCount, and then remaining is not positive and the later passes are skipped.
				if (phoneLen == 0)
				{
					matches.add(entryForMatch(contact, matchCtxName, ""));
					nameMatches++;
				} else if (!firstNumberOnly) {
					for (int pidx = 0;pidx < phoneLen;pidx++)
					{
						matches.add(entryForMatch(contact, matchCtxName, phones[pidx]));
						nameMatches++;
					}

				} else {
					matches.add(entryForMatch(contact, matchCtxName, phones[0]));
					nameMatches++;
				}
			}
			// Pass two runs only when pass one left room, and adds contact phones that fuzzy-match
			// the digits, stopping once remaining entries are added.
			int remaining = maxEntries - matches.size();
			int contactIdx = 0;
			if (remaining > 0)
			{
				contactCount = list.size();
				int numberMatches = 0;
				int j3 = 0;
				while (contactIdx < contactCount && numberMatches < remaining) 
				{
					contactIdx++;
					ContactRecord contact = (ContactRecord) list.get(j3++);
					String[] phones = contact.phoneNumbers;
					for (int m = 0;m < phones.length && numberMatches < remaining;m++)
					{
						MatchResult matchNumResult = FuzzyMatcher.fuzzyMatch(phones[m], digits);
						if (!matchNumResult.matched)
							continue;
						CallEntry entry = entryForContact(contact, phones[m]);
						matches.add(entry);
						entry.numberStart = matchNumResult.start;
						entry.numberEnd = matchNumResult.end;
						entry.score = matchNumResult.score;
						numberMatches++;
					}

				}

				// Pass three scans the call log newest first and adds each distinct matching
				// number as a kind 1 entry.
				int remainingCalls = maxEntries - matches.size();
				if (remainingCalls > 0)
				{
					ContentResolver resolver = activity.getContentResolver();
					Cursor cursor = resolver.query(android.provider.CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date DESC");
					int callMatches = 0;
					HashSet seen = seenNumbers;
					seen.clear();
					while (callMatches < remainingCalls && cursor.moveToNext()) 
					{
						String callNumber = cursor.getString(1);
						if (!seen.contains(callNumber))
						{
							seen.add(callNumber);
							MatchResult matchResult = FuzzyMatcher.fuzzyMatch(callNumber, digits);
							if (matchResult.matched)
							{
								CallEntry entry = entryFromCursor(cursor, 1);
								matches.add(entry);
								// A call with no logged name shows its number in the name view, so
								// the highlight is placed on the name range there.
								if (entry.name == null)
								{
									entry.nameStart = matchResult.start;
									entry.nameEnd = matchResult.end;
								} else {
									entry.numberStart = matchResult.start;
									entry.numberEnd = matchResult.end;
								}
								entry.score = matchResult.score;
								callMatches++;
							}
						}
					}

					seen.clear();
					cursor.close();
				}
			}
			// Entries from all three passes are ordered together by entryComparator.
			Collections.sort(matches, entryComparator);
			return matches;

		// Phone lookup for one logged number (call.label). The found contact is cached under that
		// number with display_name in number, the number in label, type in duration, label in
		// location and photo_id in date.
		case 101:
			PhoneCall call = (PhoneCall) message.obj;
			ContentResolver resolver = activity.getContentResolver();
			Cursor cc = resolver.query(android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(call.label)), phoneLookupProjection, null, null, null);
			Boolean retval = Boolean.FALSE;
			if (cc.moveToFirst())
			{
				PhoneCall clone = new PhoneCall();
				clone.id = cc.getLong(0);
				clone.number = cc.getString(1);
				clone.label = cc.getString(4);
				clone.duration = cc.getInt(2);
				clone.location = cc.getString(3);
				clone.date = cc.getLong(5);
				clone.name = call.label;
				lookupCache.put(call.label, clone);
				// If the logged name, type and label already match, a redraw is needed only when
				// the contact has a photo (photo_id above 0).
				if (TextUtils.equals(clone.number, call.number) && clone.duration == call.duration && TextUtils.equals(clone.location, call.location))
				{
					if (clone.date > 0L)
						retval = Boolean.TRUE;
				} else {
					// Otherwise every call-log row with this number gets the contact's name, type
					// and label, and the list is redrawn.
					ContentValues cvs = new ContentValues(3);
					cvs.put("name", clone.number);
					cvs.put("numbertype", Integer.valueOf(clone.duration));
					cvs.put("numberlabel", clone.location);
					resolver.update(android.provider.CallLog.Calls.CONTENT_URI, cvs, "number=?", new String[] { call.label });
					retval = Boolean.TRUE;
				}
			} else {
				// EMPTY records that no contact matched, so getView shows the logged data and the
				// number is not queued again.
				lookupCache.put(call.label, PhoneCall.EMPTY);
			}
			cc.close();
			return retval;

		// Codes 201 and 202 list the call log as single rows or grouped rows; 205 and 206 list one
		// group's calls by name or by number.
		case 201:
			Cursor callCursor = activity.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, callLogProjection, null, null, "date DESC");
			ArrayList calls = readEntries(callCursor);
			callCursor.close();
			return calls;

		case 202:
			return loadRecentCalls();

		case 205:
			return queryCallLog((String) message.obj, null);

		case 206:
			return queryCallLog(null, (String) message.obj);

		// Codes 203 and 204 list favourite or non-favourite contacts as kind 2 entries with each
		// contact's first phone.
		case 203:
			ArrayList favArr = contactSource.getFavorites();
			ArrayList result = obtainList();
			int favCount = favArr.size();
			for (int favIndex = 0; favIndex < favCount; favIndex++)
			{
				ContactRecord favContact = (ContactRecord) favArr.get(favIndex);
				result.add(entryForContact(favContact, null));
			}

			return result;

		case 204:
			ArrayList nonFavArr = contactSource.getNonFavorites();
			ArrayList result2 = obtainList();
			int nonFavCount = nonFavArr.size();
			for (int nonFavIndex = 0; nonFavIndex < nonFavCount; nonFavIndex++)
			{
				ContactRecord nonFavContact = (ContactRecord) nonFavArr.get(nonFavIndex);
				result2.add(entryForContact(nonFavContact, null));
			}

			return result2;
		}
	}

	/**
	 * Hooks this adapter and its click and scroll listeners to the list only once per list, and
	 * sets flag 1 so the next startQuery also queues message 3.
	 */
	public final void bindListView(ListView listview)
	{
		if (!equals(listview.getAdapter()))
		{
			listView = listview;
			listview.setAdapter(this);
			listview.setOnItemClickListener(this);
			listview.setOnItemLongClickListener(this);
			listview.setOnScrollListener(this);
			pendingFlags = ViewInflater.setFlag(pendingFlags, 1);
		}
	}

	/**
	 * Runs with each finished job's result; the Message cookie is recycled at the end, so it must
	 * not be used after this returns.
	 */
	@Override
	public final void complete(Object data, Object cookie)
	{
		Message message = (Message) cookie;
		switch (message.what)
		{
		default:
			break;

		case 3:
			notifyDataSetChanged();
			break;

		case 5:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
			// The old rows go back to the pools before the new list replaces them, so nothing may
			// keep a reference to the earlier entries.
			recycleList(entries);
			entries = (ArrayList) data;
			notifyDataSetChanged();
			if (entries.size() > 0)
			{
				// A restore request carries the row position in arg1 and its top offset in arg2;
				// for example 7 and 120 put row 7 120 pixels from the top, while a request without
				// them scrolls to the first row.
				if (message.arg1 <= 0 && message.arg2 <= 0)
					listView.setSelectionFromTop(0, 0);
				else
					listView.setSelectionFromTop(message.arg1, message.arg2);
			}
			break;

		// Redraws only when the lookup changed something that is shown.
		case 101:
			if (Boolean.TRUE.equals(data))
				notifyDataSetChanged();
			break;
		}
		message.recycle();
	}

	/**
	 * Empty text shows the start list chosen by dialInitDisplay: 1 for all call rows, 2 for
	 * grouped recent calls, 3 for non-favourites and 4 for favourites. Any other value leaves what
	 * at 0, which process and complete ignore. Typed text runs a search and closes any open group.
	 */
	public final void startQuery(String s)
	{
		Message message = Message.obtain();
		message.obj = s;
		if (s == null || s.length() == 0)
		{
			switch (settings.dialInitDisplay)
			{
			case 1:
				message.what = 201;
				break;

			case 4:
				message.what = 203;
				break;

			case 3:
				message.what = 204;
				break;

			case 2:
				// While a group is open, an empty query lists that group's calls again instead of
				// the grouped list.
				if (!ViewInflater.hasFlag(pendingFlags, 2))
					message.what = 202;
				else if (pendingSelection.name != null)
				{
					message.what = 205;
					message.obj = pendingSelection.name;
				} else {
					message.what = 206;
					message.obj = pendingSelection.number;
				}
				break;
			}
		} else {
			message.what = 5;
			clearSelection();
		}
		dispatcher.execute(this, message);
		// Message 3 follows the first query after bindListView.
		if (ViewInflater.hasFlag(pendingFlags, 1))
		{
			pendingFlags = ViewInflater.clearFlag(pendingFlags, 1);
			dispatcher.execute(this, Message.obtain(null, 3));
		}
	}

	/**
	 * Returns to the grouped list at the saved row and offset when a group is open, and returns
	 * false when none is open.
	 */
	public final boolean restoreSelection()
	{
		if (ViewInflater.hasFlag(pendingFlags, 2))
		{
			Message message = Message.obtain(null, 202);
			message.arg1 = pendingSelection.position;
			message.arg2 = pendingSelection.top;
			dispatcher.execute(this, message);
			clearSelection();
			return true;
		} else {
			return false;
		}
	}

	public final void requestCleanup()
	{
		Message message = Message.obtain();
		message.what = 2;
		dispatcher.execute(this, message);
	}
	
	@Override
	public final int getCount()
	{
		return ((entries != null) ? entries.size() : 0);
	}

	@Override
	public final Object getItem(int position)
	{
		return entries.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return (long) position;
	}
	
	/**
	 * Context-menu callback: action is the chosen string resource and data the row position stored
	 * with each menu item. item is null for call rows without a contact; the actions that read
	 * item.id are offered by onItemLongClick only when a ContactRecord was found.
	 */
	@Override
	public boolean onItemClick(int action, Object data) {
		int pos = (Integer) data;
		getItem(pos);
		Object mapData = getEntryData(pos);
		CallEntry entry = (CallEntry) getItem(pos);
		String number  = entry.number;
		ContactRecord item;
		if (mapData instanceof ContactRecord)
			item = (ContactRecord) mapData;
		else
			item = null;
		switch (action) {
		case R.string.dialog_entry_call_contact:
			ContactActions.dialContact(item.id, activity);
			break;
		case R.string.dialog_entry_call_number:
			ContactActions.callNumber(number, activity);
			break;
		case R.string.dialog_entry_dial_number:
			ContactActions.dialNumber(number, activity);
			break;
		case R.string.dialog_entry_view_detail:
			ContactActions.viewContact(item.id, activity);
			break;
		case R.string.dialog_entry_sms:
			if (number == null || number.trim().length() == 0)
				ViewInflater.showToast(activity, R.string.contact_has_no_number);
			else		
				ContactActions.sendSms(number, activity);
			break;
		case R.string.dialog_entry_edit:
			ContactActions.editContact(item.id, activity);
			break;
		case R.string.dialog_entry_delete_contact:
			ContactActions.confirmDeleteContact(item.id, item.displayName, activity);
			break;
		case R.string.dialog_entry_add_favorite:
			ContactActions.setStarred(true, item.id, activity);
			break;
		case R.string.dialog_entry_remove_favorite:
			ContactActions.setStarred(false, item.id, activity);
			break;
		case R.string.dialog_entry_add_to_contacts:
			ContactActions.addOrEditContact(number, activity);
			break;
		case R.string.dialog_entry_delete_call_log:
			DeleteDialogs.showDeleteByIdDialog(String.valueOf((int) entry.rowId), activity);
			break;
		case R.string.dialog_entry_delete_all_by_number:
			DeleteDialogs.showDeleteNumberDialog(number, activity);
			break;
		case R.string.dialog_entry_delete_all_by_name:
			DeleteDialogs.showDeleteNameDialog(entry.name, activity);
			break;
		// Without a contact, the number itself is shared; with one, the contact card is shared
		// under the contact's name.
		case R.string.send_calling_card:{
			if (item == null){
				ContactActions.shareText(number, number, activity.getString(R.string.share), activity);
			}else{
				String card = ContactActions.getContactCard(item.id, activity);
				String name = ContactActions.getContactName(item.id, activity);
				ContactActions.shareText(activity.getString(R.string.contact_information_string, name), card, activity.getString(R.string.share_contact_info, name), activity);
			}
			break;
		}
		case R.string.add_to_calender:{
			if (item == null){
				ContactActions.createEvent(number, activity);
			}else{
				String name = ContactActions.getContactName(item.id, activity);
				ContactActions.createEvent(name, activity);
			}
			break;
		}
		// Prefixes the number with the selected IP prefix (column 1) unless the number already
		// starts with it; for prefix "99" and number "5551234" it dials "995551234". With no
		// prefix selected, a dialog offers to set one.
		case R.string.call_with_ip_number: {
			if (number == null || number.trim().length() == 0)
				ViewInflater.showToast(activity, R.string.contact_has_no_number);				
			else {
				Cursor cursor = activity.getContentResolver().query(IpContract.CONTENT_URI, IpPrefixProjection.PROJECTION,
						IpContract.SELECTED + "=1", null, null);
				if (cursor.moveToFirst()) {
					String prefix = cursor.getString(1);
					if (!number.startsWith(prefix)) {
						number = prefix + number;
					}
					ContactActions.callNumber(number, activity);
				} else {
					new AlertDialog.Builder(activity)
							.setMessage(R.string.ip_call_set_first)
							.setPositiveButton(
									activity.getResources().getString(R.string.ok), new SettingDialogClickListener(this))
							.setNegativeButton(
									activity.getResources().getString(R.string.cancel),
									null).show();
				}
				cursor.close();
			}
			
			break;
		}
		}
		return true;
	}

	/**
	 * Queues message 3 only while location display is on and no locator exists yet.
	 */
	public final void requestCellLocator()
	{
		if (settings.locationPopupDismissed && cellLocator == null)
			dispatcher.execute(this, Message.obtain(null, 3));
	}

	/**
	 * Forgets any open group, so the next empty query shows the plain start list.
	 */
	public final void clearSelection()
	{
		pendingFlags = ViewInflater.clearFlag(pendingFlags, 2);
		pendingSelection = null;
	}

	public final void clearLookupCache()
	{
		lookupCache.clear();
	}

	/**
	 * Returns the cached grouped calls to the pools, so the next 202 query rereads the call log.
	 */
	public final void flushCachedCalls()
	{
		synchronized (DialerAdapter.this) {
			if (cachedCalls != null)
			{
				recycleList(cachedCalls);
				cachedCalls = null;
			}
		}
	}

	/**
	 * Drops the pooled strings, so the collection that follows can take them.
	 */
	public final void trimMemory()
	{
		recycledStrings.clear();
	}

	/**
	 * Redraws the rows already loaded.
	 */
	public final void refreshView()
	{
		notifyDataSetChanged();
	}

	/**
	 * Also empties the search buffer so no earlier query's digits remain.
	 */
	public final void resetSearchState()
	{
		recycledStrings.clear();
		digitBuffer.setLength(0);
	}
	
	/**
	 * Rows are reused, so old highlight spans are removed before the new text is set. For call
	 * rows, a cached lookup replaces the logged name, number label and photo; without one, the
	 * logged values are shown.
	 */
	@Override
	public final View getView(int position, View view, ViewGroup viewgroup)
	{
		if (view == null)
		{
			view = ViewInflater.inflate(R.layout.dialer_entry, null, activity);
			RowViewHolder itemview = new RowViewHolder();
			itemview.nameView = (TextView) view.findViewById(R.id.major_text);
			itemview.numberView = (TextView) view.findViewById(R.id.label);
			itemview.typeView = (TextView) view.findViewById(R.id.number);
			itemview.dateView = (TextView) view.findViewById(R.id.location);
			itemview.durationView = (TextView) view.findViewById(R.id.date);
			itemview.photoView = (ContactPhotoView) view.findViewById(R.id.contact_icon);
			itemview.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
			itemview.dividerView = view.findViewById(R.id.call_type_icon);
			view.setTag(itemview);
			itemview.iconView.setOnClickListener(this);
			itemview.photoView.setOnClickListener(this);
		}
		CallEntry entry = (CallEntry) getItem(position);
		RowViewHolder holder = (RowViewHolder) view.getTag();
		int kind = entry.kind;
		boolean photoshown = settings.dialDisplayPicture;
		long photoid = -1L;
		((Spannable) holder.typeView.getText()).removeSpan(highlightSpan);
		((Spannable) holder.nameView.getText()).removeSpan(highlightSpan);
		if (kind == 1 || kind == 3)
		{
			PhoneCall cachedCall = (PhoneCall) lookupCache.get(entry.number);
			// Null covers both numbers never looked up and lookups still pending.
			if (cachedCall == null || cachedCall.equals(PhoneCall.EMPTY))
			{
				if (entry.name != null)
				{
					setTextSafely(holder.nameView, entry.name);
					setTextSafely(holder.typeView, entry.number);
					int typeLabel = entry.numberType;
					CharSequence text = null;
					// Type 0 uses the custom label text, and any other type uses the platform's
					// label for that phone type.
					if (typeLabel == 0)
						text = entry.numberLabel;
					if (text == null)
						text = activity.getString(android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(entry.numberType));
					setTextSafely(holder.numberView, text);
				} else {
					String unknownNumberLabel = entry.number;
					// Two-character numbers beginning with '-' are shown as the label that
					// ContactActions.getUnknownNumberLabel returns for them.
					if (unknownNumberLabel.length() == 2 && unknownNumberLabel.charAt(0) == '-')
						unknownNumberLabel = ContactActions.getUnknownNumberLabel(unknownNumberLabel, this.activity);
					setTextSafely(holder.nameView, unknownNumberLabel);
					setTextSafely(holder.typeView, "");
					setTextSafely(holder.numberView, "");
				}
			} else {
				setTextSafely(holder.nameView, cachedCall.number);
				setTextSafely(holder.typeView, cachedCall.name);
				// The number now shows in the type view, so its highlight moves there.
				if (entry.name == null && entry.nameStart != -1)
				{
					entry.numberStart = entry.nameStart;
					entry.numberEnd = entry.nameEnd;
					entry.nameStart = -1;
				}
				int duration = cachedCall.duration;
				CharSequence text = null;
				if (duration == 0 && cachedCall.location != null)
					text = cachedCall.location;
				if (text == null)
					text = (activity.getString(android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(cachedCall.duration)));
				setTextSafely(holder.numberView, text);
				// The cached photo_id is used as the photo to load for a call row whose contact
				// was found.
				photoid = cachedCall.date;
			}
			setTextSafely(holder.durationView, entry.dateText);
		} else if (kind == 2) {
			setTextSafely(holder.nameView, entry.name);
			setTextSafely(holder.typeView, entry.number);
			setTextSafely(holder.numberView, "");
			setTextSafely(holder.durationView, "");
			photoid = entry.photoId;
		}
		// The match end is inclusive, hence the +1; a range of 2 to 4 highlights characters 2, 3
		// and 4.
		if (entry.nameStart != -1)
			((Spannable) holder.nameView.getText()).setSpan(highlightSpan, entry.nameStart, entry.nameEnd + 1, 0);
		// The catch keeps a number range that doesn't fit the shown text from failing the whole
		// row.
		try {
			if (entry.numberStart != -1)
				((Spannable) holder.typeView.getText()).setSpan(highlightSpan, entry.numberStart, entry.numberEnd + 1, 0);
		}catch(Exception e) {
			e.printStackTrace();
		}
		ViewUtils.setTextSizeIfChanged(holder.nameView, settings.textSize);
		if (settings.locationPopupDismissed && cellLocator != null)
			setTextSafely(holder.dateView, cellLocator.getLocation(entry.number));
		else
			setTextSafely(holder.dateView, "");
		// 0 is View.VISIBLE and 8 is View.GONE; the position tags let onClick find the row.
		ViewUtils.setVisibilityIfChanged(holder.photoView, photoshown ? 0 : 8);
		if (photoshown)
		{
			photoLoader.requestPhoto(holder.photoView, photoid);
			holder.photoView.setTag(Integer.valueOf(position));
		}
		holder.iconView.setImageResource(entry.iconRes);
		holder.iconView.setTag(Integer.valueOf(position));
		return view;
	}

	/**
	 * The call-type icon calls the row's number, or dials the contact for kind 2 rows; the photo
	 * opens the same menu as a long click.
	 */
	@Override
	public final void onClick(View view)
	{
		if (view instanceof StandAloneImageIcon)
		{
			int pos = ((Integer) view.getTag()).intValue();
			CallEntry entry = (CallEntry) getItem(pos);
			if (entry.kind == 3 || entry.kind == 1)
				ContactActions.callNumber(entry.number, activity);
			else if (entry.kind == 2)
				ContactActions.dialContact(entry.rowId, activity);
		} else if (view instanceof ContactPhotoView)
		    onItemLongClick(null, null, (Integer)view.getTag(), -1L);
		System.gc();
	}

	/**
	 * With dialDefaultClick 2 a tap calls directly; a contact found by number match calls that
	 * number, while one found by name is dialed through dialContact. Otherwise contacts open their
	 * details, single calls open CallDetailActivity, and grouped rows open the group's calls.
	 */
	@Override
	public final void onItemClick(AdapterView adapterview, View itemview, int position, long id)
	{
		Object mapData = getEntryData(position);
		CallEntry entry = (CallEntry) getItem(position);
		if (entry.kind == 2)
		{
			ContactRecord item = (ContactRecord) mapData;
			if (settings.dialDefaultClick == 2) {
				if (entry.numberStart >= 0) {
					activity.hideDialpad();
					ContactActions.callNumber(entry.number, activity);
				} else {
					ContactActions.dialContact(item.id, activity);
				}
			} else {
				ContactActions.viewContact(item.id, activity);
			}
			
		} else if (entry.kind == 3) {
			if (settings.dialDefaultClick == 2)
				ContactActions.callNumber(entry.number, activity);
			else {
				// The row's position and top offset are saved so restoreSelection can scroll back
				// to this row.
				pendingSelection = new CallGroupSelection();
				if (entry.name != null && entry.name.length() != 0) {
					dispatcher.execute(this, Message.obtain(null, 205, entry.name));
					pendingSelection.name = entry.name;
				} else {
					dispatcher.execute(this, Message.obtain(null, 206, entry.number));
					pendingSelection.number = entry.number;
				}
				pendingSelection.position = position;
				pendingSelection.top = itemview.getTop();
				pendingFlags = ViewInflater.setFlag(pendingFlags, 2);
			}
		}  else if (entry.kind == 1) {
			if (settings.dialDefaultClick == 2)
				ContactActions.callNumber(entry.number, activity);
			else
				CallDetailActivity.startCallDetail(activity, settings, ContentUris.withAppendedId(
						android.provider.CallLog.Calls.CONTENT_URI, (int) entry.rowId));
		}
	}

	/**
	 * Builds the menu from what the row has: contact actions for kind 2; for call rows,
	 * contact-based items when a ContactRecord was found, and add-to-contacts items when it was
	 * not.
	 */
	@Override
	public final boolean onItemLongClick(AdapterView adapterview, View view, int position, long id)
	{
		Object mapData = getEntryData(position);
		CallEntry entry = (CallEntry) getItem(position);
		ContextMenuBuilder menuBuilder = new ContextMenuBuilder(activity).setListener(this);
		Context context = activity;
		if (entry.kind == 2)
        {
            ContactRecord item = (ContactRecord)mapData;
            menuBuilder.setTitle(item.displayName).setListener(this).addResourceItem(R.string.dialog_entry_view_detail, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_call_contact, Integer.valueOf(position));
            menuBuilder.addResourceItem(R.string.call_with_ip_number , Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_sms, Integer.valueOf(position)).addResourceItem(R.string.send_calling_card, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_edit, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_delete_contact, Integer.valueOf(position));
            if(ContactActions.isStarred(activity, item.id))
                menuBuilder.addResourceItem(R.string.dialog_entry_remove_favorite, Integer.valueOf(position));
            else
                menuBuilder.addResourceItem(R.string.dialog_entry_add_favorite, Integer.valueOf(position));
            menuBuilder.addResourceItem(R.string.add_to_calender, Integer.valueOf(position));
        } else
        if(entry.kind == 1 || entry.kind == 3)
        {
            menuBuilder.addItem(context.getString(R.string.dialog_entry_call_number, new Object[] {
                entry.number
            }), R.string.dialog_entry_call_number, Integer.valueOf(position)).addResourceItem(R.string.call_with_ip_number, Integer.valueOf(position));
            if(mapData instanceof ContactRecord)
            {
                ContactRecord item = (ContactRecord)mapData;
                menuBuilder.addResourceItem(R.string.dialog_entry_dial_number, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_sms, Integer.valueOf(position)).addResourceItem(R.string.send_calling_card, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_view_detail, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_delete_call_log, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_delete_all_by_name, Integer.valueOf(position));
                // Deleting by number is offered only when the contact has more than one phone.
                if(ContactActions.getPhoneNumbers(item.id, context).length > 1)
                    menuBuilder.addResourceItem(R.string.dialog_entry_delete_all_by_number, Integer.valueOf(position));
                if(!ContactActions.isStarred(context, item.id))
                    menuBuilder.addResourceItem(R.string.dialog_entry_add_favorite, Integer.valueOf(position));
                menuBuilder.setTitle(entry.name);
            } else
            {
                menuBuilder.addResourceItem(R.string.dialog_entry_dial_number, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_sms, Integer.valueOf(position)).addResourceItem(R.string.send_calling_card, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_add_to_contacts, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_delete_call_log, Integer.valueOf(position)).addResourceItem(R.string.dialog_entry_delete_all_by_number, Integer.valueOf(position));
                menuBuilder.setTitle(entry.number);
            }
            menuBuilder.addResourceItem(R.string.add_to_calender, Integer.valueOf(position));
        }
        menuBuilder.create().show();
		return true;
	}

	/**
	 * Records the visible range; lookups start here only at the top of the list, so scrolling
	 * further down does not queue a lookup on every scroll step.
	 */
	@Override
	public final void onScroll(AbsListView abslistview, int first, int visible, int total)
	{
		firstVisibleItem = first;
		visibleItemCount = visible;
		if (first == 0)
			lookupNumbers(first, visible);
	}

	/**
	 * State 0 is SCROLL_STATE_IDLE: once scrolling stops, the last recorded visible range gets its
	 * lookups.
	 */
	@Override
	public final void onScrollStateChanged(AbsListView abslistview, int scrollState)
	{
		if (scrollState == 0)
			lookupNumbers(firstVisibleItem, visibleItemCount);
	}
}
