/*
 * Cache slot pairing an integer state with a SoftReference to the image, which the garbage
 * collector may clear under memory pressure.
 */
package com.prisavik.android.app.quickcontact.data.holder;

import java.lang.ref.SoftReference;

public final class ImageCacheEntry
{
    public int state;
    public SoftReference imageRef;

    public ImageCacheEntry()
    {
        super();
    }
}
