/*
 * Base for holders of a list set through setItems; items starts null, so getCount throws until a
 * list is set.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;

public class ItemList
{
    private ArrayList items;

    public final ArrayList getItems()
    {
        return items;
    }

    public final void setItems(final ArrayList aItems)
    {
        this.items = aItems;
    }

    public final int getCount()
    {
        return this.items.size();
    }
}
