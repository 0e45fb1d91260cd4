/*
 * Sorts a list of ContactRecords in place by ascending sortKey with one shared comparator;
 * Collections.sort is stable, so equal keys keep their order.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSorter
{
    private static final Comparator sortComparator = new SortKeyComparator();

    public static void sortContacts(ArrayList array)
    {
        Collections.sort(array, sortComparator);
    }
}
