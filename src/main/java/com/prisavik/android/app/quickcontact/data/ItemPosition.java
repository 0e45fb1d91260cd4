/*
 * Filled by ContactSectionList.getItemAt: the row's record, its two-column partner, and its group
 * and indexes.
 */
package com.prisavik.android.app.quickcontact.data;

public final class ItemPosition
{
    public ContactRecord item;
    public ContactGroup group;
    public int itemIndex;
    public int groupIndex;
    public ContactRecord nextItem;

}
