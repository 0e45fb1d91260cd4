/*
 * Lays titled ContactGroups out as one flat run of list rows. Each group takes one header row plus
 * as many item rows as its records need at the current column count. getItemCount, findPosition,
 * getItemAt and isGroupHeader all walk the groups with rowsFor, so changing columns shifts every
 * index. getItemAt fills and returns one shared ItemPosition, which the next call overwrites.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;

public final class ContactSectionList
{
    /**
     * One ItemPosition reused by every getItemAt call; callers must copy what they need before
     * calling again.
     */
    private ItemPosition position;
    private ArrayList groups;
    /**
     * Defaults to 1; nextItem is filled only when this is exactly 2.
     */
    private int columns;

    public ContactSectionList()
    {
        this.groups = new ArrayList(32);
        columns = 1;
        this.position = new ItemPosition();
    }

    // number of rows needed to lay out aCount items in the current column count
    private final int rowsFor(final int aCount)
    {
        if (columns == 1)
        {
            return aCount;
        }
        // Rounds up, so 5 items in 2 columns take 3 rows. A columns value of 0 throws
        // ArithmeticException.
        if (aCount % columns == 0)
        {
            return aCount / columns;
        }
        return aCount / columns + 1;
    }

    public final int getGroupCount()
    {
        return this.groups.size();
    }

    /**
     * Returns the row index of the header of the first group whose title equals aTitle, or -1 when
     * none does. With groups of 3 and 2 items in one column, the second header is row 4. A null
     * aTitle throws.
     */
    public final int findPosition(final String aTitle)
    {
        int i = 0;
        final int count = this.groups.size();
        for (int index = 0; index < count; index++)
        {
            final ContactGroup g = (ContactGroup)this.groups.get(index);
            if (aTitle.equals(g.title))
            {
                return i;
            }
            i += 1 + rowsFor(g.getItems().size());
        }
        return -1;
    }

    public final void setColumns(final int aColumns)
    {
        this.columns = aColumns;
    }

    public final void addGroup(final ContactGroup aGroup)
    {
        groups.add(aGroup);
    }

    /**
     * With groups of 3 and 2 items in one column, the total is (3+1)+(2+1) = 7.
     */
    public final int getItemCount()
    {
        int result = 0;
        for (final ContactGroup g : (ArrayList<ContactGroup>)groups)
        {
            result += rowsFor(g.getItems().size()) + 1;
        }
        return result;
    }

    /**
     * Subtracts whole group blocks until the index goes negative, then recovers the offset inside
     * that block. With groups of 3 and 2 and aIndex 5: 5-4 = 1, 1-3 = -2, and rowIndex = -2+3 = 1,
     * which is record 0 of the second group. A negative aIndex returns null. An index past the end
     * throws from groups.get.
     */
    public final ItemPosition getItemAt(final int aIndex)
    {
        ItemPosition result = this.position;
        int index = aIndex;
        int groupIndex = 0;

        while (index >= 0)
        {
            index -= rowsFor(((ContactGroup)this.groups.get(groupIndex++)).getCount()) + 1;
            if (index < 0)
            {
                final int rowIndex = index + rowsFor(((ContactGroup)this.groups.get(groupIndex - 1)).getCount()) + 1;
                if (rowIndex == 0)
                {
                    if (groupIndex - 1 >= this.groups.size())
                    {
                        return null;
                    }
                    final ContactGroup group = (ContactGroup)this.groups.get(groupIndex - 1);
                    // Header rows get a fresh SectionHeader and itemIndex -1, but nextItem keeps
                    // whatever the previous call set.
                    result.item = new SectionHeader(group.title);
                    result.itemIndex = -1;
                    result.group = group;
                    result.groupIndex = groupIndex - 1;
                }
                else
                {
                    final int columnStart = (rowIndex - 1) * this.columns;
                    final ContactGroup group = (ContactGroup)this.groups.get(groupIndex - 1);
                    final ArrayList items = group.getItems();
                    result.item = (ContactRecord)items.get(columnStart);
                    // In two columns, row 2 of a three-item group starts at record 2 and has no
                    // partner, so nextItem is null.
                    if (this.columns == 2 && items.size() > columnStart + 1)
                    {
                        result.nextItem = (ContactRecord)items.get(columnStart + 1);
                    }
                    else
                    {
                        result.nextItem = null;
                    }
                    result.itemIndex = columnStart;
                    result.group = group;
                    result.groupIndex = groupIndex - 1;
                }
                return result;
            }
        }
        result = null;
        return result;
    }

    public final ContactGroup getGroup(final int aIndex)
    {
        return (ContactGroup)this.groups.get(aIndex);
    }

    /**
     * A row is a header when subtracting whole group blocks lands exactly on 0. With groups of 3
     * and 2, index 4 gives 0 (true) and index 5 gives -2 (false). An index equal to getItemCount
     * also returns true.
     */
    public final boolean isGroupHeader(final int aItemIndex)
    {
        if (aItemIndex == 0)
        {
            return true;
        }
        int index = aItemIndex;
        final int count = groups.size();
        for (int i = 0; i < count; i++)
        {
            final ContactGroup group = (ContactGroup)groups.get(i);
            index -= rowsFor(group.getItems().size()) + 1;
            if (index == 0)
            {
                return true;
            }
            if (index < 0)
            {
                return false;
            }
        }
        return false;
    }
}
