package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;

public final class ContactEntry
{
    public StringPair key;
    public final int id;
    public final String name;
    public int level;
    public boolean selected;
    public ArrayList children;
    public Object tag;
    private String sortKey;

    public ContactEntry(final StringPair kkey, final int iid, final String nname, final String ssortKey, final int llevel, final boolean sselected)
    {
        super();
        this.key = kkey;
        this.id = iid;
        this.name = nname;
        this.sortKey = ssortKey;
        this.level = llevel;
        this.selected = sselected;
    }

    public final int getChildCount()
    {
        return (this.children == null) ? 0 : this.children.size();
    }

    public final String getLabel()
    {
        return (this.key == null) ? null : this.key.first;
    }
}
