/*
 * Compares ContactRecords by String.compareTo on sortKey, that is by UTF-16 code units; a null
 * sortKey on either side throws NullPointerException.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.Comparator;

final class SortKeyComparator implements Comparator
{

    @Override
    public final int compare(final Object left, final Object right)
    {
        return ((ContactRecord)left).sortKey.compareTo(((ContactRecord)right).sortKey);
    }
}
