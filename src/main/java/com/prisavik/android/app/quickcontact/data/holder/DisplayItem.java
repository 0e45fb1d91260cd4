/*
 * Bean holding an int id, a long call id, a memo and an int type, read and written only through
 * getters and setters. The numbers start at 0 and the memo at null until set.
 */
package com.prisavik.android.app.quickcontact.data.holder;

public final class DisplayItem
{
    private int id;
    private long callId;
    private String memo;
    private int type;

    public final int getId()
    {
        return id;
    }

    public final void setId(final int aid)
    {
        this.id = aid;
    }

    public final void setCallId(final long acallId)
    {
        this.callId = acallId;
    }

    public final long getCallId()
    {
        return this.callId;
    }

    public final void setMemo(final String amemo)
    {
        this.memo = amemo;
    }

    public final String getMemo()
    {
        return this.memo;
    }

    public final void setType(final int atype)
    {
        this.type = atype;
    }

    public final int getType()
    {
        return this.type;
    }
}
