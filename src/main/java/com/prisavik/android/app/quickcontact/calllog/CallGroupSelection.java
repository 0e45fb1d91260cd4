package com.prisavik.android.app.quickcontact.calllog;

final class CallGroupSelection
{
    /**
     * The call group opened in the dialer list: its name, or its number when it has none, and the
     * list position and row top to scroll back to. Both texts start null.
     */
    int    position;
    int    top;
    String name   = null;
    String number = null;
}
