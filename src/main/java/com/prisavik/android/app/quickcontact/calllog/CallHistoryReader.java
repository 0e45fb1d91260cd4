package com.prisavik.android.app.quickcontact.calllog;

import android.content.Context;
import android.database.Cursor;

import com.prisavik.android.app.quickcontact.common.CallDataProjection;
import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;
import com.prisavik.android.app.quickcontact.common.CallLogProjection;
import com.prisavik.android.app.quickcontact.data.holder.DisplayItem;
import com.prisavik.android.app.quickcontact.data.holder.SectionData;

import java.util.ArrayList;

/**
 * Builds one SectionData per call-log row whose flag column is 1, each holding the data rows that
 * carry the same call id.
 */
public final class CallHistoryReader {
	private Context context;

	public CallHistoryReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns sections newest first (_id descending); a call with no matching data rows still gets
	 * a section, with an empty entry list.
	 */
	public final ArrayList readCallHistory() {
		ArrayList sections = new ArrayList();
		Cursor callCursor = this.context.getContentResolver().query(CallLogColumns.CONTENT_URI,
				CallLogProjection.COLUMNS, CallLogColumns.COLUMN_HAS_MENO + "=1", null, " _id DESC");
		Cursor dataCursor = this.context.getContentResolver().query(CallDataUris.CONTENT_URI,
				CallDataProjection.PROJECTION, null, null, " call_id DESC");
		// Index of the first data row not yet given to a call; it only moves forward across all
		// call rows.
		int position = 0;
		while (callCursor.moveToNext()) {
			long callId = callCursor.getLong(0);
			SectionData section = new SectionData();
			section.setCallType(callCursor.getInt(4));
			section.setDate(callCursor.getLong(2));
			section.setCachedName(callCursor.getString(5));
			section.setNumber(callCursor.getString(1));
			section.setNumberType(callCursor.getInt(6));
			ArrayList entries = new ArrayList();
			// An empty data cursor makes moveToFirst return false, so every section gets no
			// entries.
			if (dataCursor.moveToFirst()) {
				// Both cursors are sorted by call id descending, so the data rows
				// are consumed in step with the call rows.
				int next = position;
				for (; position < dataCursor.getCount(); position++) {
					dataCursor.moveToPosition(next);
					// Rows of a higher call id belong to no listed call (it was deleted) and are
					// stepped past; a lower call id ends this call's group, and the scan resumes
					// at that row for the next call row.
					if (callId < dataCursor.getLong(1)) {
						next++;
						continue;
					}
					if (callId != dataCursor.getLong(1))
						break;
					DisplayItem item = new DisplayItem();
					item.setId(dataCursor.getInt(0));
					item.setCallId(dataCursor.getLong(1));
					item.setMemo(dataCursor.getString(2));
					item.setType(dataCursor.getInt(3));
					entries.add(item);
					next++;
				}
				position = next;
			}
			section.setEntries(entries);
			sections.add(section);
		}

		// Both cursors are closed only after the loop, since data rows are read across every call
		// row.
		dataCursor.close();
		callCursor.close();
		return sections;
	}
}
