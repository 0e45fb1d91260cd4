/*
 * ContactRecord subtype for a group header row, carrying the group's title as label.
 */
package com.prisavik.android.app.quickcontact.data;

public final class SectionHeader extends ContactRecord
{
    public String label;

    public SectionHeader(final String label)
    {
        this.label = label;
    }
}
