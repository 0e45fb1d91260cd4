package com.prisavik.android.app.quickcontact.common;

import android.net.Uri;

/**
 * The IP prefix table of IpProvider: a prefix number and whether it is the selected one (1).
 */
public final class IpContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.prisavik.android.app.quickcontact.Ips/ip");

    public static final String ID = "_id";

    public static final String NUMBER = "number";

    public static final String SELECTED = "selected";
}
