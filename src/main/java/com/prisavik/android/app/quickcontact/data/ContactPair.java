package com.prisavik.android.app.quickcontact.data;

public final class ContactPair
{
    public ContactEntry info;
    public ContactRecord record;

    public ContactPair(final ContactEntry sinfo, final ContactRecord srecord)
    {
        super();
        this.info = sinfo;
        this.record = srecord;
    }
}
