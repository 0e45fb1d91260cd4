/*
 * Entry point for call broadcasts. An outgoing-call broadcast sends code 2 with the dialled number
 * straight to LocationService. A phone-state broadcast only registers this receiver's
 * CallStateListener, which then reports ringing, off-hook and idle itself. startLocationService
 * puts the code in "what" and adds "number" only when it contains non-blank text, so the service
 * reads a missing number as null.
 */
package com.prisavik.android.app.quickcontact.cellloc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public final class PhoneStateReceiver extends BroadcastReceiver
{
    /**
     * Created once per receiver instance; CallStateListener reaches it back through
     * receiver.listener when the phone goes idle.
     */
    CallStateListener listener;

    public PhoneStateReceiver()
    {
        super();
        this.listener = new CallStateListener();
    }

    static void startLocationService(final int aMsg, final String aNumber, final Context aContext)
    {
        final Intent intent = new Intent(aContext, LocationService.class);
        intent.putExtra("what", aMsg);
        if (aNumber != null && aNumber.trim().length() != 0)
        {
            intent.putExtra("number", aNumber);
        }
        aContext.startService(intent);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Any throwable is printed and dropped, including the NullPointerException from an intent
        // without an action.
        try
        {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
            {
                // Code 2 only fills in the toast text; the toast is shown once the listener
                // reports off-hook.
                if (PhoneLocationLookup.isPopupEnabled(context))
                {
                    startLocationService(2, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), context);
                }
            }
            else
            {
                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
                {
                    if (!this.listener.listening)
                    {
                        this.listener.startListening(context, this);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
