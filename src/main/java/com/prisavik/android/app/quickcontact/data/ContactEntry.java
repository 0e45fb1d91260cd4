/*
 * Node of a contact tree that carries a StringPair key, an id and name, a nesting level, a
 * selection flag, optional children and an arbitrary tag. getChildCount returns 0 for a null
 * children list, and getLabel returns null for a null key. Otherwise getLabel gives the key's
 * first string.
 */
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

    public ContactEntry(final StringPair key, final int id, final String name, final String sortKey, final int level, final boolean selected)
    {
        super();
        this.key = key;
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
        this.level = level;
        this.selected = selected;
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
