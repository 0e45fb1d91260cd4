package com.prisavik.android.app.quickcontact.common;

/**
 * Base of the screens' option menu helpers: attach hands it the dialog, which initMenu fills, and
 * interceptClick lets the helper act on an item before the dialog's own handling.
 */
public abstract class ActivityHelper {
    private OptionMenuDialog optionMenu;

    private boolean enabled;

    public final void attach(OptionMenuDialog dialog) {
        optionMenu = dialog;
        enabled = initMenu();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean interceptClick(int id) {
        return onMenuItemSelected(id);
    }

    protected final OptionMenuDialog getOptionMenu() {
        return optionMenu;
    }

    public abstract boolean initMenu();

    public abstract boolean onMenuItemSelected(int featureId);
}
