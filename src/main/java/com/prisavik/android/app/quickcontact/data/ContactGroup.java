/*
 * Titled ItemList forming one section; ContactSectionList matches the protected title by equality
 * and shows it in the section header row.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;

public final class ContactGroup extends ItemList
{
    protected String title;

    public ContactGroup(final ArrayList items, final String atitle)
    {
        setItems(items);
        this.title = atitle;
    }
}
