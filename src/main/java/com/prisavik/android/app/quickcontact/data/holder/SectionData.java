package com.prisavik.android.app.quickcontact.data.holder;

import java.util.ArrayList;

public final class SectionData
{
    private ArrayList entries;
    private String title;
    private String subtitle;
    private int count;
    private int kind;
    private long timestamp;

    public final ArrayList getEntries()
    {
        if (this.entries == null)
        {
            this.entries = new ArrayList();
        }
        return this.entries;
    }

    public final void setEntries(final ArrayList aentries)
    {
        this.entries = aentries;
    }

    public final void setTitle(final String atitle)
    {
        this.title = atitle;
    }

    public final void setKind(final int akind)
    {
        this.kind = akind;
    }

    public final void setTimestamp(final long atimestamp)
    {
        this.timestamp = atimestamp;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setSubtitle(final String asubtitle)
    {
        this.subtitle = asubtitle;
    }

    public final void setCount(final int acount)
    {
        this.count = acount;
    }

    public final int getKind()
    {
        return this.kind;
    }

    public final int getCount()
    {
        return this.count;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }
}
