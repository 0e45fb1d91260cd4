package com.phone.call.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;

/**
 * Stand-in for the outside call-state library's listener that the recent-calls screen registers
 * with the telephony service; the library is not part of this app, so it only listens.
 */
public class CallStateListener extends PhoneStateListener {
    public CallStateListener(Context context) {
    }
}
