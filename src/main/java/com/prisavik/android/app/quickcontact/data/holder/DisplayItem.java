package com.prisavik.android.app.quickcontact.data.holder;

public final class DisplayItem
{
    private int id;
    private long timestamp;
    private String label;
    private int position;

    public final int getId()
    {
        return id;
    }

    public final void setId(final int aid)
    {
        this.id = aid;
    }

    public final void setTimestamp(final long atimestamp)
    {
        this.timestamp = atimestamp;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }

    public final void setLabel(final String alabel)
    {
        this.label = alabel;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public final void setPosition(final int aposition)
    {
        this.position = aposition;
    }

    public final int getPosition()
    {
        return this.position;
    }
}
