/*
 * Gathers the entries recorded under one number together with that group's number, cached name,
 * call type, number type and date. getEntries creates an empty list on first read, so callers can
 * add to it without a null check. setEntries may replace the list or set it to null, and the next
 * getEntries after a null starts a fresh list.
 */
package com.prisavik.android.app.quickcontact.data.holder;

import java.util.ArrayList;

public final class SectionData
{
    private ArrayList entries;
    private String number;
    private String cachedName;
    private int callType;
    private int numberType;
    private long date;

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

    public final void setNumber(final String anumber)
    {
        this.number = anumber;
    }

    public final void setNumberType(final int anumberType)
    {
        this.numberType = anumberType;
    }

    public final void setDate(final long adate)
    {
        this.date = adate;
    }

    public final String getNumber()
    {
        return this.number;
    }

    public final void setCachedName(final String acachedName)
    {
        this.cachedName = acachedName;
    }

    public final void setCallType(final int acallType)
    {
        this.callType = acallType;
    }

    public final int getNumberType()
    {
        return this.numberType;
    }

    public final int getCallType()
    {
        return this.callType;
    }

    public final long getDate()
    {
        return this.date;
    }
}
