/*
 * Registers with the telephony service once a phone-state broadcast arrives, then turns each
 * call-state change into a start command for LocationService. Ringing and off-hook send code 3
 * with the reported number, and idle sends code 4 with no number. startListening must run first,
 * because it stores the context and receiver that onCallStateChanged reads. stopListening
 * unregisters and clears them, and reaching idle always ends the session. Each send is first gated
 * by PhoneLocationLookup.isPopupEnabled.
 */
package com.prisavik.android.app.quickcontact.cellloc;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
    private PhoneStateReceiver receiver;
    private Context context;
    /**
     * Package-visible so PhoneStateReceiver can test it; true only between startListening and
     * stopListening.
     */
    boolean listening;

    CallStateListener()
    {
        super();
        this.listening = false;
    }

    private void stopListening()
    {
        // Without a stored context nothing was registered, so there is nothing to unregister and
        // only the fields are reset.
        if (this.context != null)
        {
            try
            {
                ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_NONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Clearing the receiver sends any later callback down the else branch of
        // onCallStateChanged.
        this.context = null;
        this.receiver = null;
        this.listening = false;
    }

    public final void startListening(final Context acontext, final PhoneStateReceiver areceiver)
    {
        // A second call while listening is ignored and keeps the first context and receiver, so
        // the listener is never registered twice.
        if (!this.listening)
        {
            ((TelephonyManager)acontext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_CALL_STATE);
            this.receiver = areceiver;
            this.context = acontext;
            this.listening = true;
        }
    }

    @Override
    public final void onCallStateChanged(final int state, final String number)
    {
        // A callback with no stored receiver only resets this listener's state through
        // stopListening.
        if (this.receiver != null)
        {
            // Ringing and off-hook both use code 3, which makes ToastHandler set the location text
            // and show the toast.
            if (state == TelephonyManager.CALL_STATE_RINGING)
            {
                if (PhoneLocationLookup.isPopupEnabled(this.context))
                {
                    PhoneStateReceiver.startLocationService(3, number, this.context);
                }
            }
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
            {

                if (PhoneLocationLookup.isPopupEnabled(this.context))
                {
                    PhoneStateReceiver.startLocationService(3, number, this.context);
                }
            }
            else
            {
                if (state == TelephonyManager.CALL_STATE_IDLE)
                {

                    if (PhoneLocationLookup.isPopupEnabled(this.context))
                    {
                        PhoneStateReceiver.startLocationService(4, null, this.context);
                    }

                    // In PhoneStateReceiver's flow the receiver's listener is this same object, so
                    // this unregisters it before stopListening below resets the fields.
                    if (this.receiver.listener.listening)
                    {
                        ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.receiver.listener, LISTEN_NONE);
                    }
                }
            }
        }
        else
        {
            this.stopListening();
        }
        // Runs after either branch, so an idle state ends listening whether or not a receiver was
        // stored.
        if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            this.stopListening();
        }
    }
}
