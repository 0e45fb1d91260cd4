package com.prisavik.android.app.quickcontact.common;

import android.net.Uri;

/**
 * The memo table of MemoProvider. A memo belongs to a call of the app's call log by its id; its
 * memo column holds the text, or the file path of an image (type 2) or sound (type 3) memo; a
 * text memo has type 1.
 */
public final class CallDataUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.prisavik.android.app.quickcontact.Memos/memo");

    public static final String COLUMN_ID = "_id";

    public static final String CALL_ID = "call_id";

    public static final String MEMO = "memo";

    public static final String COLUMN_MEMO_TYPE = "type";

    public static final String CONTACT_NAME = "contact_name";

    public static final String NUMBER = "number";
}
