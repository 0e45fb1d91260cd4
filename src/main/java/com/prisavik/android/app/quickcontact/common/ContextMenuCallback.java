package com.prisavik.android.app.quickcontact.common;

/**
 * Receives the item picked in a context menu built by {@link ContextMenuBuilder}, with the data
 * given to the menu; answers whether it handled it.
 */
public interface ContextMenuCallback {
    boolean onItemClick(int itemId, Object data);
}
