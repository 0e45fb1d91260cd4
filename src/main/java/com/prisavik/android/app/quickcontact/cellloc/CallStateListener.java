package com.prisavik.android.app.quickcontact.cellloc;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
    private PhoneStateReceiver receiver;
    private Context context;
    boolean listening;

    CallStateListener()
    {
        super();
        this.listening = false;
    }

    private void stopListening()
    {
        if (this.context != null)
        {
            try
            {
                ((TelephonyManager)this.context.getSystemService("phone")).listen(this, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        this.context = null;
        this.receiver = null;
        this.listening = false;
    }

    public final void startListening(final Context acontext, final PhoneStateReceiver areceiver)
    {
        if (!this.listening)
        {
            ((TelephonyManager)acontext.getSystemService("phone")).listen(this, 32);
            this.receiver = areceiver;
            this.context = acontext;
            this.listening = true;
        }
    }

    @Override
    public final void onCallStateChanged(final int state, final String number)
    {
        if (this.receiver != null)
        {
            if (state == 1)
            {
                if (PhoneLocationLookup.isPopupEnabled(this.context))
                {
                    PhoneStateReceiver.startLocationService(3, number, this.context);
                }
            }
            else if (state == 2)
            {

                if (PhoneLocationLookup.isPopupEnabled(this.context))
                {
                    PhoneStateReceiver.startLocationService(3, number, this.context);
                }
            }
            else
            {
                if (state == 0)
                {

                    if (PhoneLocationLookup.isPopupEnabled(this.context))
                    {
                        PhoneStateReceiver.startLocationService(4, null, this.context);
                    }

                    if (this.receiver.listener.listening)
                    {
                        ((TelephonyManager)this.context.getSystemService("phone")).listen(this.receiver.listener, 0);
                    }
                }
            }
        }
        else
        {
            this.stopListening();
        }
        if (state == 0)
        {
            this.stopListening();
        }
    }
}
