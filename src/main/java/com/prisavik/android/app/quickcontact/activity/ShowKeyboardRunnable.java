/*
 * Runnable that switches the IP number input to numeric entry and requests the soft keyboard for
 * it, using the application context.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.text.InputType;
import android.widget.EditText;

import com.prisavik.android.app.common.ViewInflater;

final class ShowKeyboardRunnable implements Runnable {
    private IPSettingActivity activity;
    private EditText input;

    ShowKeyboardRunnable(IPSettingActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public final void run() {
        // The input type is set before the keyboard request, so the keyboard that opens is for
        // numeric input.
        this.input.setInputType(InputType.TYPE_CLASS_NUMBER);
        ViewInflater.showSoftInput(this.activity.getApplicationContext(), this.input);
    }
}
