/*
 * Runs on LocationService's handler thread and drives one reused location toast through integer
 * message codes. Code 1 loads the lookup, 2 sets the text without showing, 3 sets and shows, 7
 * shows, 4 hides, 1999 clears, and 6 checks the call state. Each show re-posts code 7 after 1.5
 * seconds, keeping the toast up, and pushes a code 6 check 5 seconds out. The loop ends when code
 * 4 or 1999 hides the toast, because hiding removes the pending 7. The lookup and toast are
 * created on first use and kept.
 */
package com.prisavik.android.app.quickcontact.cellloc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavik.android.app.common.ViewInflater;
import com.movester.quickcontact.R;

public final class ToastHandler extends Handler
{
    /**
     * Set by code 1 or by the first createToast.
     */
    private PhoneLocationLookup locator;
    private Context context;
    /**
     * A single toast is kept, so later codes update the text of the same view.
     */
    private Toast toast;

    ToastHandler( final Context acontext,final Looper alooper)
    {
        super(alooper);
        this.context = acontext;
    }

    private Toast createToast()
    {
        if (locator == null)
        {
            locator = PhoneLocationLookup.getInstance(context);
        }
        Toast atoast = new Toast(context);
        View v = ViewInflater.inflate(R.layout.toast_location, null, context);
        atoast.setDuration(Toast.LENGTH_LONG);
        atoast.setView(v);
        // Placed top-centre, 50 pixels below the top edge.
        atoast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        return atoast;
    }

    private void showToast()
    {
        toast.show();
        // Removing before re-posting leaves at most one pending 7 and one pending 6. It also drops
        // a pending 1999 clear.
        removeMessages(1999);
        removeMessages(6);
        removeMessages(7);
        sendMessageAtTime(obtainMessage(7), SystemClock.uptimeMillis() + 1500);
        // re-check the call state after five seconds
        sendMessageAtTime(obtainMessage(6), SystemClock.uptimeMillis() + 5000);
    }

    private void hideToast()
    {
        try
        {
            if (toast != null)
            {
                toast.cancel();
            }
            // Removing 7 is what stops the repeated re-show loop.
            removeMessages(7);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private void clearMessages()
    {
        hideToast();
        removeMessages(7);
        removeMessages(1999);
        removeMessages(6);
    }

    public final void postMessage( final int what, final String anumber)
    {
        // The number travels as msg.obj; messages from one thread are handled in the order they
        // were posted.
        obtainMessage(what, anumber).sendToTarget();
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case 1:
                locator = PhoneLocationLookup.getInstance(context);
                break;
            case 2:
                if (toast == null)
                {
                    toast = this.createToast();
                }

                // Code 2 only updates the text; the toast appears on a later 3 or 7.
                final String alabel = locator.getLocation((String)msg.obj);

                final TextView textView = (TextView)toast.getView().findViewById(R.id.txt1);
                textView.setText(alabel);
                break;
            case 7:
                this.showToast();
                break;
            case 4:
                hideToast();
                break;
            case 1999:
                this.clearMessages();
                break;
            case 6:
                // When the phone is idle the toast is hidden and all pending work dropped;
                // otherwise a single check is re-queued 5 seconds later.
                if (((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE)
                {
                    hideToast();
                    this.clearMessages();
                }
                else
                {
                    removeMessages(6);
                    sendMessageAtTime(obtainMessage(6), SystemClock.uptimeMillis() + 5000);
                }
                break;
            case 3:
                String number = (String)msg.obj;
                if (toast == null)
                {
                    toast = this.createToast();
                }

                // With no number, the text set by an earlier code 2 stays on the toast.
                if (number != null)
                {
                    final String s = locator.getLocation(number);
                    ((TextView)toast.getView().findViewById(R.id.txt1)).setText(s);
                }
                this.showToast();
                break;
        }
        super.handleMessage(msg);
    }
}
