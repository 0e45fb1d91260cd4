package com.prisavik.android.app.quickcontact.cellloc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PhoneStateReceiver extends BroadcastReceiver
{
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
        try
        {
            final String acton = intent.getAction();
            if (acton.equals("android.intent.action.NEW_OUTGOING_CALL"))
            {
                if (PhoneLocationLookup.isPopupEnabled(context))
                {
                    startLocationService(2, intent.getStringExtra("android.intent.extra.PHONE_NUMBER"), context);
                }
            }
            else
            {
                if (acton.equals("android.intent.action.PHONE_STATE"))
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
