/*
 * Data for one logged call. EMPTY is a shared, non-final instance left at default values, so a
 * change to it is seen by every user.
 */
package com.prisavik.android.app.quickcontact.data.holder;

public final class PhoneCall
{
    public long id;
    public long date;
    public int duration;
    public String number;
    public String location;
    public String label;
    public String name;
    public static PhoneCall EMPTY;

    static
    {
        EMPTY = new PhoneCall();
    }
}
