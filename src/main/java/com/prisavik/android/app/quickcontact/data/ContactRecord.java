/*
 * Plain contact data: ids, phone numbers, display name and the sort key that SortKeyComparator
 * orders by. SectionHeader extends it, so header rows and contact rows share one type.
 */
package com.prisavik.android.app.quickcontact.data;

import com.prisavik.android.app.quickcontact.util.ViewUtils;

public class ContactRecord
{
    public long id;
    public long photoId;
    public String[] phoneNumbers;
    public String displayName;
    public String sortKey;

    /**
     * Starts with ViewUtils.EMPTY_STRINGS instead of null, so toString's loop runs without a null
     * check.
     */
    public ContactRecord()
    {
        this.phoneNumbers = ViewUtils.EMPTY_STRINGS;
    }

    @Override
    public String toString()
    {
        final StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("contact id: ").append(id).append(", ");
        sbuilder.append("display name:").append(displayName).append(", ");
        sbuilder.append("sortingColumn:").append(sortKey).append(", ");
        sbuilder.append("phone:");

        // Each number is followed by '|', so {"1","2"} ends the text with "phone:1|2|".
        String[] array = this.phoneNumbers;
        for (final String s : array)
        {
            sbuilder.append(s).append('|');
        }

        return sbuilder.toString();
    }
}
