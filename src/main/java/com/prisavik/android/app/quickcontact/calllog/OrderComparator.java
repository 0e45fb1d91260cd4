/*
 * Orders call entries by score, highest first; both arguments must be CallEntry instances or the
 * cast throws.
 */
package com.prisavik.android.app.quickcontact.calllog;

import com.prisavik.android.app.quickcontact.data.holder.CallEntry;

import java.util.Comparator;

final class OrderComparator implements Comparator<Object>
{
    @Override
    public final int compare(Object a, Object b)
    {
        // Sorts by descending score
        return ((CallEntry) b).score - ((CallEntry) a).score;
    }
}
