/*
 * Mutable pair that keeps a tree entry with its contact record; the constructor checks neither
 * field for null.
 */
package com.prisavik.android.app.quickcontact.data;

public final class ContactPair
{
    public ContactEntry info;
    public ContactRecord record;

    public ContactPair(final ContactEntry info, final ContactRecord record)
    {
        super();
        this.info = info;
        this.record = record;
    }
}
