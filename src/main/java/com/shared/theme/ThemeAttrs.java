package com.shared.theme;

import com.prisavik.android.app.common.ResourceIds;

/**
 * The theme attribute table of {@link ResourceIds} under the names the views read it by.
 */
public final class ThemeAttrs {
    public static final int[] attrs = ResourceIds.attrs;
    public static final int[] ATTRS = ResourceIds.attrs;
    public static final int[] checkAttrs = ResourceIds.attrs;
}
