package com.prisavik.android.app.quickcontact.calllog;

// ════════════════════════════════════════════════════════
//  Section info
// ════════════════════════════════════════════════════════

final class SectionInfo
{
    /**
     * Mutable holder for one section's bounds and labels; both names start null.
     */
    int    start;
    int    end;
    String sourceId    = null;
    String displayName = null;
}
