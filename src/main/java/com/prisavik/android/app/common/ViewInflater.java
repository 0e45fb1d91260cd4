/*
 * Static helpers the screens share: inflating a layout through the context's LayoutInflater, short
 * and long toasts, starting an activity by class, showing or hiding the soft keyboard for an
 * EditText, and reading or changing bits of an int flag set. The class keeps no state, so its
 * calls may come in any order.
 */
package com.prisavik.android.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Shared helpers for inflating views, short messages, starting screens and the soft keyboard.
 */
public final class ViewInflater {

    /**
     * With a root the view is attached to it and the root is returned; without one the inflated
     * view itself is returned.
     */
    public static final View inflate(int layout, ViewGroup root, Context context) {
        return LayoutInflater.from(context).inflate(layout, root);
    }

    public static final void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static final void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Differs from showToast only in using LENGTH_LONG, so the text stays up longer.
     */
    public static final void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static final void startActivity(Class activityClass, Context context) {
        Intent intent = new Intent(context, activityClass);
        // A context that is not an Activity, such as the application context, has no task of its
        // own, and the platform needs FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final void showSoftInput(Context context, EditText input) {
        // Focus comes first so the input method has a focused view to attach to; SHOW_IMPLICIT
        // marks the request as not forced.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static final void hideKeyboard(Context context, EditText input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a view that is attached, since the window token comes from it; flags 0 means no
        // hide conditions.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public static final int setFlag(int flags, int flag) {
        // Example: flags 0b0101 with flag 0b0010 gives 0b0111; a bit that is already set stays
        // set.
        return flags | flag;
    }

    public static final int clearFlag(int flags, int flag) {
        // Example: flags 0b0111 with flag 0b0100 gives 0b0011.
        return flags & ~flag;
    }

    public static final boolean hasFlag(int flags, int flag) {
        // True if any bit of flag is set, so a flag of several bits counts as present when only
        // one of them is.
        return (flags & flag) != 0;
    }
}
