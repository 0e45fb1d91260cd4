/*
 * Receives broadcasts without acting on them; the public static lastState starts at -1 and is not
 * changed here.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Listener extends BroadcastReceiver {
    public static int lastState = -1;
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
