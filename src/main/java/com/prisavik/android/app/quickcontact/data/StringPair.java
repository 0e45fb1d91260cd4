/*
 * Pair of strings with value equality over both, plus a mutable items list that equality ignores;
 * ContactEntry uses first as its label.
 */
package com.prisavik.android.app.quickcontact.data;

import java.util.ArrayList;

public final class StringPair
{
    public final String first;
    public final String second;
    public ArrayList items;

    public StringPair(final String afirst, final String asecond)
    {
        this.first = afirst;
        this.second = asecond;
    }

    private static final boolean equalNullable(final String a, final String b)
    {
        // Null equals only null, so (null,"a") equals (null,"a") but not ("x","a").
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (!(o instanceof StringPair))
        {
            return false;
        }
        final StringPair r = (StringPair)o;
        return equalNullable(this.first, r.first) && equalNullable(this.second, r.second);
    }

}
