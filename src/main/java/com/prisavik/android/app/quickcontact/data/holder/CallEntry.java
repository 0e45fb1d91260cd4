package com.prisavik.android.app.quickcontact.data.holder;

/**
 * One row of the dialer list: a call (kind 1 or 3) or a contact (kind 2). A new entry starts from
 * the values DialerAdapter resets a reused one to.
 */
public final class CallEntry
{
    public int kind = -1;
    public String name;
    public String alias;
    public String number;
    public String numberLabel;
    public int numberType = -1;
    public int callType = -1;
    public String dateText;
    public int iconRes = -1;
    public long photoId = -1L;
    public long rowId = -1L;
    public int nameStart = -1;
    public int nameEnd = -1;
    public int numberStart = -1;
    public int numberEnd = -1;
    /** The search pass's rank; the list sorts on it, highest first. */
    public int score = 0x80000000;
    public int duplicates;
}
